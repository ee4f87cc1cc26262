/*
 * Lays out the editor's vertices with the "sugiyama_vertical" arrangement. The no-argument
 * constructor delegates with a null editor, so the same property setup runs whichever constructor
 * is used. updateState enables the action only while an editor is attached, and actionPerformed
 * does nothing otherwise.
 */
package fr.prineno.rcr.tallatec.appli.action;

import fr.prineno.rcr.tallatec.TallaTecEditor;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.ImageIcon;

/**
 * An action to arrange editor vertices with a sugiyama algorithm
 * 
 */
public class SugiyamaVerticalAction extends EditorAction {

	protected static final ImageIcon verticIcon = new ImageIcon(
			TallaTecEditor.class
					.getResource("resources/sugi_vertic.gif"));
	protected static final ImageIcon horizIcon = new ImageIcon(
			TallaTecEditor.class
					.getResource("resources/sugi_horiz.gif"));

	private static final String ACTION_COMMAND_KEY_SUGIV = "sugivertic-command";

	private static final String NAME_SUGIV = "Arrange vert.";
	private static final String SHORT_DESCRIPTION_SUGIV = "Arrange vertically";
	private static final String LONG_DESCRIPTION_SUGIV = "Arrange graph vertically with sugiyama layout algorithm.";
	private static final int MNEMONIC_KEY_SUGIV = KeyEvent.VK_V;

	/**
	 * constructor
	 */
	public SugiyamaVerticalAction() {
		// Delegating keeps the display properties set in one place; the editor stays null here.
		this(null);
	}

	public SugiyamaVerticalAction(TallaTecEditor attached_ed) {
		super(attached_ed);
		putValue(Action.NAME, NAME_SUGIV);
		putValue(Action.SMALL_ICON, verticIcon);
		putValue(Action.SHORT_DESCRIPTION, SHORT_DESCRIPTION_SUGIV);
		putValue(Action.LONG_DESCRIPTION, LONG_DESCRIPTION_SUGIV);
		putValue(Action.MNEMONIC_KEY, new Integer(MNEMONIC_KEY_SUGIV));
		putValue(Action.ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_SUGIV);
	}

	/**
	 * updates state
	 */
	public void updateState() {
		TallaTecEditor editor = getEditor();
		setEnabled(editor != null);
	}

	/**
	 * action called when this action is performed
	 * 
	 * @param event
	 *            the action event
     */
	public void actionPerformed(ActionEvent event) {
		TallaTecEditor editor = getEditor();
		if (editor == null) {
			return;
		}
		// Called directly, with no waiting dialog around it of the kind SpringEmbeddedAction uses.
		editor.arrange("sugiyama_vertical");
	}

}
