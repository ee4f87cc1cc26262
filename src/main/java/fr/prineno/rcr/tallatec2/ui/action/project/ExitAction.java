/*
 * Ends the application once the project agrees to close. actionPerformed asks the project to close
 * and exits the JVM with status 0 only if that call returns true. The action is always enabled and
 * has the accelerator Ctrl+Q and the mnemonic X.
 */
package fr.prineno.rcr.tallatec2.ui.action.project;

import fr.prineno.rcr.tallatec2.ui.project.ITallatecProject;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.KeyStroke;

/**
 * Exits TallaTec.
 * 
 */
public class ExitAction extends ProjectAction {
	
	// Action definition
	private static final String ACTION_COMMAND_KEY_EXIT = "exit-command";
	private static final String NAME_EXIT = "Exit";
	private static final String SHORT_DESCRIPTION_EXIT = "Quit application";
	private static final String LONG_DESCRIPTION_EXIT = "Terminate with TallaTec ?";
	private static final int MNEMONIC_KEY_EXIT = KeyEvent.VK_X;
	private static final int keyAction = KeyEvent.VK_Q;
	private static final int keyModifier = ActionEvent.CTRL_MASK;
	
	public ExitAction(ITallatecProject pEnv) {
		
		super(pEnv);

		putValue(Action.NAME, NAME_EXIT);
		putValue(Action.SHORT_DESCRIPTION, SHORT_DESCRIPTION_EXIT);
		putValue(Action.LONG_DESCRIPTION, LONG_DESCRIPTION_EXIT);
		putValue(Action.MNEMONIC_KEY, new Integer(MNEMONIC_KEY_EXIT));
		putValue(Action.ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_EXIT);
		
		KeyStroke keyStroke = KeyStroke.getKeyStroke(keyAction, keyModifier);
		putValue(Action.ACCELERATOR_KEY, keyStroke);
	}
	
	
	public void actionPerformed(ActionEvent event){
		// A false result from closeProject skips System.exit, so the application keeps running.
		if (pm.closeProject()) System.exit(0);
	}
	
	
	// Methods
	public void updateState() { this.setEnabled(true); }
	
	
}
