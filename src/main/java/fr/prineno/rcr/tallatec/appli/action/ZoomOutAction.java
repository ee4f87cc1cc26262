package fr.prineno.rcr.tallatec.appli.action;

import fr.prineno.rcr.tallatec.TallaTecEditor;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

public class ZoomOutAction extends EditorAction  {

	// image icon for the zoom out action
	protected static final ImageIcon zoomOutIcon =
			new ImageIcon(TallaTecEditor.class.getResource("resources/zoomout.gif"));

	// default name of the action
	private static final String nameAction = "Zoom out";
	/**
	 * Inverse of the zoom-in factor: from 1.0 one step gives about 0.769, two steps about 0.592.
	 */
	private static final float zoom_factor = 1.0f/1.3f;
	private static final String shortDescAction = "Zoom out";
	private static final String longDescAction = "Reduce the view down to 30%";

	// accelerators for the zoom out action
	private static final int mnemonicAction = KeyEvent.VK_O;
	private static final int keyAction = KeyEvent.VK_F5;
	private static final int keyModifier = KeyEvent.CTRL_MASK;



	public ZoomOutAction() { this(null); }

	public ZoomOutAction(TallaTecEditor attached_ed) {
		super(attached_ed);
		
		// init the zoom out action
		putValue(Action.NAME, nameAction);
		putValue(Action.SMALL_ICON, zoomOutIcon);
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

		if (editor!=null && editor.getScale()>0.3) {
			double d = Math.max(0.3, editor.getScale()*zoom_factor);
			// Zooming back toward 1.0 lands a rounding error away from it; the snap restores
			// exactly 1:1.
			if (d>0.99 && d<1.01) d=1.0;
			editor.setScale(d);
		}
	}
}
