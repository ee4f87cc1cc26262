/*
 * Checks the graph being edited by calling EditorManager.controlLocal, and is enabled only while a
 * vocabulary is loaded. The constructor sets the Control label, icon, descriptions, C mnemonic and
 * command key. Which graph gets checked is decided inside EditorManager.controlLocal, not in this
 * action.
 */
package fr.prineno.rcr.tallatec.appli.action;

import fr.prineno.rcr.tallatec.TallaTecEditor;
import fr.prineno.rcr.tallatec.appli.EditorManager;
import fr.prineno.rcr.tallatec.model.CGObject;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.ImageIcon;

/**
 * Action for control graph currently edited
 * 
 */
public class ControlLocalGraphAction extends EditorAction {

	/**
	 * icon
	 */
	protected static final ImageIcon ctrlIcon = new ImageIcon(TallaTecEditor.class
			.getResource("resources/valid.gif"));

	/**
	 * The hierarchy-check action uses the same command key and label, so the command string alone
	 * does not tell the two apart.
	 */
	private static final String ACTION_COMMAND_KEY_CONTROL_LOCAL = "control-local-command";
	private static final String NAME_CONTROL_LOCAL = "Control";
	private static final String SHORT_DESCRIPTION_CONTROL_LOCAL = "Control current edited graph";
	private static final String LONG_DESCRIPTION_CONTROL_LOCAL = "Control current edited graph properties. See error list panel for dï¿½tails.";
	private static final int MNEMONIC_KEY_CONTROL_LOCAL = KeyEvent.VK_C;

	/**
	 * Constructs a <code>ControlLocalGraphAction</code>.
	 */
	public ControlLocalGraphAction(CGObject graph) {
		putValue(NAME, NAME_CONTROL_LOCAL);
		putValue(SMALL_ICON, ctrlIcon);
		putValue(SHORT_DESCRIPTION, SHORT_DESCRIPTION_CONTROL_LOCAL);
		putValue(LONG_DESCRIPTION, LONG_DESCRIPTION_CONTROL_LOCAL);
		putValue(MNEMONIC_KEY, new Integer(MNEMONIC_KEY_CONTROL_LOCAL));
		putValue(ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_CONTROL_LOCAL);
	}

	/**
	 * Updates the enabled state of the <code>ControlLocalGraphAction</code> depending on
	 * whether a vocabulary is loaded.
	 */
	public void updateState() {
		// A loaded vocabulary is the only condition for enabling the action.
		setEnabled(EditorManager.instance().getVocabulary() != null);
	}

	/**
	 * Executes the <code>ControlLocalGraphAction</code>.
	 */
	public void actionPerformed(ActionEvent event) {
		// The graph that is checked is whichever one EditorManager tracks at the moment the action
		// fires.
		EditorManager.instance().controlLocal();
	}

}
