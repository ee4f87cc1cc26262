package fr.prineno.rcr.tallatec.appli.action;

import fr.prineno.rcr.tallatec.TallaTecEditor;
import fr.prineno.rcr.tallatec.model.CGObject;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.ImageIcon;

/**
 * An action to show a type in left panel hierarchy graph
 * not yet implemented
 * 
 */
public class ShowTypeInGraphAction extends EditorAction {

	protected static final ImageIcon showTypeGraphIcon = new ImageIcon(
			TallaTecEditor.class
					.getResource("resources/eye2.gif"));

	private static final String ACTION_COMMAND_KEY_SHOW = "show-type-graph-command";

	private static final String NAME_SHOW = "Show type in graph";
	private static final String SHORT_DESCRIPTION_SHOW = "Show type on vocabulary graph";
	private static final String LONG_DESCRIPTION_SHOW = "Open corresponding hierarchy graph in vocabulary";
	private static final int MNEMONIC_KEY_SHOW = 111;
	
	/**
	 * constructor
	 * 
	 * @param ed the editor to apply action to
     */
	public ShowTypeInGraphAction(TallaTecEditor ed, CGObject cog) {
		// Unlike the sibling actions, no type is kept here. Enabling depends on the editor
		// selection instead.
		super(ed);
		putValue(Action.NAME, NAME_SHOW);
		putValue(Action.SMALL_ICON, showTypeGraphIcon);
		putValue(Action.SHORT_DESCRIPTION, SHORT_DESCRIPTION_SHOW);
		putValue(Action.LONG_DESCRIPTION, LONG_DESCRIPTION_SHOW);
		putValue(Action.MNEMONIC_KEY, new Integer(MNEMONIC_KEY_SHOW));
		putValue(Action.ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_SHOW);
	}

	/**
	 * updates state
	 */
	public void updateState() {
		TallaTecEditor editor = getEditor();
		boolean avail = editor != null;

		// The null check short-circuits before getSelectionCount is called. The action is enabled
		// only when exactly one object is selected.
		setEnabled(avail && editor.getSelectionCount() == 1);
	}

	/**
	 * action called when this action is performed
	 * 
	 * @param event
	 *            the action event
     */
	public void actionPerformed(ActionEvent event) {
		// not yet implemented
	}

}
