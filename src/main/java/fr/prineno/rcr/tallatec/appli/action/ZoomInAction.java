package fr.prineno.rcr.tallatec.appli.action;

import fr.prineno.rcr.tallatec.TallaTecEditor;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

public class ZoomInAction extends EditorAction  {

	// image icon for the zoom in action
	protected static final ImageIcon zoomInIcon =
			new ImageIcon(TallaTecEditor.class.getResource("resources/zoomin.gif"));

	// default name of the action
	private static final String nameAction = "Zoom in";
	/**
	 * Example: from scale 1.0 one step gives 1.3, two steps about 1.69.
	 */
	private static final float zoom_factor = 1.3f;
	private static final String shortDescAction = "Zoom in";
	private static final String longDescAction = "Enlarge the view up to 30%";

	// accelerators for the zoom in action
	private static final int mnemonicAction = KeyEvent.VK_I;
	private static final int keyAction = KeyEvent.VK_F4;
	private static final int keyModifier = KeyEvent.CTRL_MASK;



	public ZoomInAction() { this(null); }

	public ZoomInAction(TallaTecEditor attached_ed) {
		super(attached_ed);
		
		// init the zoom in action
		putValue(Action.NAME, nameAction);
		putValue(Action.SMALL_ICON, zoomInIcon);
		putValue(Action.SHORT_DESCRIPTION, shortDescAction);
		putValue(Action.LONG_DESCRIPTION, longDescAction);
		KeyStroke keyStroke = KeyStroke.getKeyStroke(keyAction, keyModifier);
		putValue(Action.ACCELERATOR_KEY, keyStroke);
		putValue(Action.MNEMONIC_KEY, new Integer(mnemonicAction));
	}


	/** Enables the zoom action only if the editor exists and accepts zooming. */
	public void updateState() {
		this.setEnabled((getEditor()!=null && getEditor().acceptZoomAction()));
	}



	public void actionPerformed(ActionEvent evt) {
		TallaTecEditor editor = this.getEditor();

		// Zooming applies only while the scale is below 10, so the largest reachable scale is just
		// under 13 (for example 9.5 * 1.3 = 12.35).
		if (editor!=null && editor.getScale()<10.0) {
			double d = editor.getScale()*zoom_factor;
			// 1.3f is not exact in binary; 1.0 zoomed out then in gives about 0.99999, snapped
			// back to exactly 1:1.
			if (d>0.99 && d<1.01) d=1.0;
			editor.setScale(d);
		}
	}
}
