/*
 * Multiplies the current graph edition's scale by 1.3 each time it fires, from a menu, a toolbar
 * or Ctrl+F4. The constructors store the label, icon, descriptions, mnemonic and accelerator as
 * Action properties. updateState enables the action only while an edition exists. actionPerformed
 * reads that edition's scale and writes back the enlarged one.
 */
package fr.prineno.rcr.tallatec2.ui.action.edit;

import fr.prineno.rcr.tallatec2.ui.action.EditorAction;
import fr.prineno.rcr.tallatec2.ui.edition.JGraphEdition;
import fr.prineno.rcr.tallatec2.ui.project.ITallatecProject;
import fr.prineno.rcr.tallatec2.ui.util.IconFactory;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

/**
 * Enlarges the original image.
 * 
 */
public class ZoomInAction extends EditorAction {
	// Action definition
	protected static final ImageIcon zoomInIcon = IconFactory
			.getImageIcon("zoomin.gif");

	private static final String nameAction = "Zoom in";
	/**
	 * This is a float, so it widens to about 1.2999999523 when multiplied by the double scale, and
	 * products land near round values but not on them.
	 */
	private static final float zoom_factor = 1.3f;
	
	private static final String shortDescAction = "Zoom in";
	private static final String longDescAction = "Enlarge the view up to 30%";
	private static final int mnemonicAction = KeyEvent.VK_I;
	private static final int keyAction = KeyEvent.VK_F4;
	private static final int keyModifier = ActionEvent.CTRL_MASK;

	public ZoomInAction(ITallatecProject pEnv) {
		// Passes a null edition, so none is attached at construction.
		this(pEnv, null);
	}

	
	public ZoomInAction(ITallatecProject pEnv, JGraphEdition attached_ed) {
		super(pEnv, attached_ed);

		putValue(Action.NAME, nameAction);
		putValue(Action.SMALL_ICON, zoomInIcon);
		putValue(Action.SHORT_DESCRIPTION, shortDescAction);
		putValue(Action.LONG_DESCRIPTION, longDescAction);

		KeyStroke keyStroke = KeyStroke.getKeyStroke(keyAction, keyModifier);
		putValue(Action.ACCELERATOR_KEY, keyStroke);
		putValue(Action.MNEMONIC_KEY, new Integer(mnemonicAction));
	}

	public void updateState() {
		setEnabled(getEdition() != null);
	}

	public void actionPerformed(ActionEvent evt) {		
		JGraphEdition edition = this.getEdition();
		// Growth stops once the scale reaches 10, but the last step can pass it: from 1.0, eight
		// clicks give about 8.16, a ninth gives about 10.6, and later clicks do nothing.
		if(edition != null && edition.getScale() < 10.0) {
			double d = zoom_factor*edition.getScale();
			// Snaps results close to 1 to exactly 1. A zoom-out from 1.0 gives about 0.769, and
			// zooming back in gives about 0.99999998, which becomes 1.0.
			if(d > 0.99 && d < 1.01) 
				d = 1.0;
			edition.setScale(d); 
		}
	}

}
