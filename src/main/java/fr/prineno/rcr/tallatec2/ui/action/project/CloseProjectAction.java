/*
 * Closes the open project by handing the request to the project object. updateState enables the
 * action only while the project has a vocabulary. actionPerformed calls closeProject and does not
 * look at its result.
 */
package fr.prineno.rcr.tallatec2.ui.action.project;

import fr.prineno.rcr.tallatec2.ui.project.ITallatecProject;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;

/**
 * Closes the current project.
 * 
 */
public class CloseProjectAction extends ProjectAction {

	private static final String ACTION_COMMAND_KEY_CLOSE_PROJECT = "close-project-command";
	private static final String NAME_CLOSE_PROJECT = "Close project";
	private static final String SHORT_DESCRIPTION_CLOSE_PROJECT = "Save current project";
	private static final String LONG_DESCRIPTION_CLOSE_PROJECT = "Save graphs in COGXML file format.";
	private static final int MNEMONIC_KEY_CLOSE_PROJECT = KeyEvent.VK_C;
	
	/**
	 * Instantiates a new action within the given environment
	 */
	public CloseProjectAction(ITallatecProject pm) {
		super(pm);
		
		putValue(Action.NAME, NAME_CLOSE_PROJECT);
		putValue(Action.SHORT_DESCRIPTION, SHORT_DESCRIPTION_CLOSE_PROJECT);
		putValue(Action.LONG_DESCRIPTION, LONG_DESCRIPTION_CLOSE_PROJECT);
		putValue(Action.MNEMONIC_KEY, new Integer(MNEMONIC_KEY_CLOSE_PROJECT));
		putValue(Action.ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_CLOSE_PROJECT);
	}

	/**
	 * Greyed out whenever getVocabulary returns null; any non-null vocabulary enables it.
	 */
	public void updateState() { this.setEnabled(this.pm.getVocabulary() != null); }
	
	/**
	 * Unlike ExitAction, no later step here depends on the boolean that closeProject returns.
	 */
	public void actionPerformed(ActionEvent event) { this.pm.closeProject(); }
}
