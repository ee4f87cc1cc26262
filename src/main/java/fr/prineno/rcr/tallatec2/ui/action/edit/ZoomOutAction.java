/*
 * Divides the current graph edition's scale by 1.3 each time it fires, never going below 0.3, with
 * the shortcut Ctrl+F5. The constructors fill in the Action properties. updateState enables the
 * action only while an edition exists. actionPerformed reads the edition's scale, shrinks it and
 * writes it back.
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
 * Reduces the original image.
 * 
 */
public class ZoomOutAction extends EditorAction {
	// Action definition
	protected static final ImageIcon zoomOutIcon = IconFactory
			.getImageIcon("zoomout.gif");

	private static final String nameAction = "Zoom out";
	/**
	 * Worked out in float, so the factor is about 0.76923. Multiplying it by the double scale
	 * promotes the product to double.
	 */
	private static final float zoom_factor = 1.0f/1.3f;
		
	private static final String shortDescAction = "Zoom out";
	private static final String longDescAction = "Reduce the view down to 30%";
	private static final int mnemonicAction = KeyEvent.VK_O;
	private static final int keyAction = KeyEvent.VK_F5;
	private static final int keyModifier = ActionEvent.CTRL_MASK;

	public ZoomOutAction(ITallatecProject pEnv) {
		// Passes a null edition, so none is attached here.
		this(pEnv, null);
	}

	
	public ZoomOutAction(ITallatecProject pEnv, JGraphEdition attached_ed) {
		super(pEnv, attached_ed);

		putValue(Action.NAME, nameAction);
		putValue(Action.SMALL_ICON, zoomOutIcon);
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
		// The scale is shrunk only while above 0.3, and never below it; each click multiplies it by
		// about 0.769.
		if(edition != null && edition.getScale() > 0.3) {
			// The floor matters on the last step. From 1.0 the clicks give about 0.769, 0.592,
			// 0.455 and 0.350, and the next product, about 0.269, is raised to 0.3.
			double d = Math.max(0.3, zoom_factor*edition.getScale());
			// Snaps a value within 0.01 of 1.0 to exactly 1.0, so a zoom-in then a zoom-out from
			// 1.0 gives back a clean 1:1 scale rather than about 0.99999998.
			if(d > 0.99 && d < 1.01) 
				d = 1.0;
			edition.setScale(d); 
		}
	}

}
