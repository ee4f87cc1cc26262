/*
 * Lays out the editor's vertices with the "sugiyama_horizontal" arrangement. The action is built
 * without an editor and only fills its display properties. updateState enables it whenever
 * getEditor returns an editor. actionPerformed passes the layout name to the editor's arrange
 * method and returns with no effect when there is no editor.
 */
package fr.prineno.rcr.tallatec.appli.action;

import fr.prineno.rcr.tallatec.TallaTecEditor;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.ImageIcon;

/**
 * An action to arrange editor vertices horizontally with a sugiyama algorithm
 * 
 */
public class SugiyamaHorizontalAction extends EditorAction {

	protected static final ImageIcon horizIcon = new ImageIcon(
			TallaTecEditor.class
					.getResource("resources/sugi_horiz.gif"));


	private static final String ACTION_COMMAND_KEY_SUGIH = "sugihoriz-command";

	private static final String NAME_SUGIH = "Arrange horiz.";
	private static final String SHORT_DESCRIPTION_SUGIH = "Arrange horizontally";
	private static final String LONG_DESCRIPTION_SUGIH = "Arrange graph horizontally with sugiyama layout algorithm.";
	/**
	 * The same V mnemonic is used by SugiyamaVerticalAction.
	 */
	private static final int MNEMONIC_KEY_SUGIH = KeyEvent.VK_V;

	/**
	 * constructor
	 */
	public SugiyamaHorizontalAction() {
		putValue(Action.NAME, NAME_SUGIH);
		putValue(Action.SMALL_ICON, horizIcon);
		putValue(Action.SHORT_DESCRIPTION, SHORT_DESCRIPTION_SUGIH);
		putValue(Action.LONG_DESCRIPTION, LONG_DESCRIPTION_SUGIH);
		putValue(Action.MNEMONIC_KEY, new Integer(MNEMONIC_KEY_SUGIH));
		putValue(Action.ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_SUGIH);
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
		// The layout is chosen by this name alone; the vertical action passes "sugiyama_vertical"
		// to the same method.
		editor.arrange("sugiyama_horizontal");
	}

}
