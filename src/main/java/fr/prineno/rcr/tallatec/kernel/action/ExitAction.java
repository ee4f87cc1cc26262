package fr.prineno.rcr.tallatec.kernel.action;

import fr.prineno.rcr.tallatec.kernel.ProjectEnvironment;
import fr.prineno.rcr.tallatec.kernel.action.editor.EditorAction;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.KeyStroke;

/**
 * Leaves the TallaTec application once the project is closed.
 * It can be accessed by this way :
 * JMenuItem menuItem = new JMenuItem(exitAction);
 */
public class ExitAction extends EditorAction
{
	/**
	 * string corresponding to tallatec action command
	 */
	private static final String ACTION_COMMAND_KEY_EXIT = "exit-command";
	/**
	 *  exit action name
	 */
	private static final String NAME_EXIT = "Exit";
	/**
	 * short description of exit action
	 */
	private static final String SHORT_DESCRIPTION_EXIT = "Quit application";
	/**
	 * long description of exit action
	 */
	private static final String LONG_DESCRIPTION_EXIT = "Terminate with TallaTec ?";
	/**
	 * mnemonic key associated to exit action
	 */
	private static final int MNEMONIC_KEY_EXIT = KeyEvent.VK_X;
	/**
	 * key Action id
	 */
	private static final int keyAction = KeyEvent.VK_Q;
	/**
	 * key Modifier id
	 */
	private static final int keyModifier = KeyEvent.CTRL_MASK;

	/**
	 * Creates a new ExitAction.
	 * @param pEnv the corresponding project environment
	 */
	public ExitAction(ProjectEnvironment pEnv)
	{
		super(pEnv);

		putValue(Action.NAME, NAME_EXIT);
		 putValue(Action.SHORT_DESCRIPTION, SHORT_DESCRIPTION_EXIT);
		 putValue(Action.LONG_DESCRIPTION, LONG_DESCRIPTION_EXIT);
		 putValue(Action.MNEMONIC_KEY, new Integer(MNEMONIC_KEY_EXIT));
		 putValue(Action.ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_EXIT);

		 // Ctrl+Q triggers the action from anywhere in the frame, while the X mnemonic only works
		 // inside the menu.
		 KeyStroke keyStroke = KeyStroke.getKeyStroke(keyAction,keyModifier);
		 putValue(Action.ACCELERATOR_KEY, keyStroke);
	}

	/**
	 * Specified functionnality when action is performed
	 * @param event Action event
	 */
	public void actionPerformed(ActionEvent event)
	{
		// The JVM exits only when closeProject returns true; on false the application keeps
		// running with the project open.
		if(pEnv.closeProject())
			System.exit(0);
	}

	public void updateState()
	{
		// Exit stays available whatever the project state.
		setEnabled(true);
	}
}
