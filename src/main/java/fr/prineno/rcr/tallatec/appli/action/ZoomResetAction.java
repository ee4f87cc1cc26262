/*
 * Resets the attached editor's scale straight to 1.0, whatever it was. The action is enabled only
 * when an editor is present and accepts zoom actions.
 */
package fr.prineno.rcr.tallatec.appli.action;

import fr.prineno.rcr.tallatec.TallaTecEditor;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.ImageIcon;

public class ZoomResetAction extends EditorAction {

	// image icon for the zoom reset action
	protected static final ImageIcon zoomResetIcon =
			new ImageIcon(TallaTecEditor.class.getResource("resources/zoom100.gif"));

	// default name of the action
	private static final String nameAction = "Scale 1:1";
	private static final String shortDescAction = "Scale 1:1";
	private static final String longDescAction = "Set scale to 1:1";

	// mnemonics for the zoom reset action
	private static final int mnemonicAction = KeyEvent.VK_S;


	/**
	 * Passes null to the main constructor, so the action starts with no attached editor.
	 */
	public ZoomResetAction() { this(null); }

	public ZoomResetAction(TallaTecEditor attached_ed) {
		super(attached_ed);
		
		// init the zoom action
		putValue(Action.NAME, nameAction);
		putValue(Action.SMALL_ICON, zoomResetIcon);
		putValue(Action.SHORT_DESCRIPTION, shortDescAction);
		putValue(Action.LONG_DESCRIPTION, longDescAction);
		putValue(Action.MNEMONIC_KEY, new Integer(mnemonicAction));
	}


	public void updateState() {
		this.setEnabled((getEditor()!=null && getEditor().acceptZoomAction()));
	}



	/**
	 * Unlike the stepped zoom in and zoom out, this applies no bounds or factor. It does nothing
	 * when getEditor returns null.
	 */
	public void actionPerformed(ActionEvent evt) {
		TallaTecEditor editor = this.getEditor();
		if (editor!=null)
			editor.setScale(1.0);
	}
}
