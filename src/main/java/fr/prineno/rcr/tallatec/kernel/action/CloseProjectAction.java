package fr.prineno.rcr.tallatec.kernel.action;

import fr.prineno.rcr.tallatec.kernel.ProjectEnvironment;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

/**
 * This <code>AbstractAction</code> performs "close project" command.
 */
public class CloseProjectAction extends ProjectAction {

	/**
	 * The action command key for this action.
	 */
	private static final String ACTION_COMMAND_KEY_CLOSE_PROJECT = "close-project-command";

	/**
	 * The name of this action
	 */
	private static final String NAME_CLOSE_PROJECT = "Close project";

	/**
	 * The short text description of this action, shown in tooltip of toolbar
	 * buttons.
	 */
	private static final String SHORT_DESCRIPTION_CLOSE_PROJECT = "Save current project";

	/**
	 * The detailed text description of this action, shown in menu items .
	 */
	private static final String LONG_DESCRIPTION_CLOSE_PROJECT = "Save graphs in COGXML file format.";

	/**
	 * Mnemonic for accessing action through keyboard.
	 */
	private static final int MNEMONIC_KEY_CLOSE_PROJECT = KeyEvent.VK_C;

	/**
	 * Closes the current project 
	 * @param pm The project manager
	 */
	public CloseProjectAction(ProjectEnvironment pm) {
		// The superclass keeps the environment in pm, which updateState and actionPerformed both
		// use.
		super(pm);

		// Set up the action
		putValue(NAME, NAME_CLOSE_PROJECT);
		putValue(SHORT_DESCRIPTION, SHORT_DESCRIPTION_CLOSE_PROJECT);
		putValue(LONG_DESCRIPTION, LONG_DESCRIPTION_CLOSE_PROJECT);
		putValue(MNEMONIC_KEY, new Integer(MNEMONIC_KEY_CLOSE_PROJECT));
		putValue(ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_CLOSE_PROJECT);
	}

	/**
	 * Activate this action when the project is loaded in TallaTec
	 */
	public void updateState() {
		// This action is available only when a project file is loaded
		setEnabled(pm.getVocabulary() != null);
	}

	/**
	 * Close the current project
	 * 
	 * @param event
	 *            the fired ActionEvent
	 */
	public void actionPerformed(ActionEvent event) {
		// This runs only while updateState finds a vocabulary, that is while a project is loaded.
		// Closing is left entirely to the project environment.
		pm.closeProject();
	}
}
