package fr.prineno.rcr.tallatec.kernel.action;

import fr.prineno.rcr.tallatec.kernel.ProjectEnvironment;
import fr.prineno.rcr.tallatec.kernel.dialog.WaitingDialog;
import fr.prineno.rcr.tallatec2.ui.util.IconFactory;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

/**
 * This <code>AbstractAction</code> performs "control" command.
 */
public class ControlGlobalAction extends ProjectAction {

	/**
	 * The 16x16 default icon shown in toolbar and menu button of TallaTec frame.
	 */
	protected static final ImageIcon saveIcon = IconFactory
	.getImageIcon("valid_all.gif");

	/**
	 * The action command key for this action.
	 */
	private static final String ACTION_COMMAND_KEY_CONTROL_GRAPH = "control-graph-command";

	/**
	 * The name of this action
	 */
	private static final String NAME_CONTROL_GRAPH = "Control";

	/**
	 * The short text description of this action, shown in tooltip of toolbar
	 * buttons.
	 */
	private static final String SHORT_DESCRIPTION_CONTROL_GRAPH = "Control whole document";

	/**
	 * The detailed text description of this action, shown in menu items .
	 */
	private static final String LONG_DESCRIPTION_CONTROL_GRAPH = "Control each graph contained in graph set. See error list panel for details.";

	/**
	 * Mnemonic for accessing action through keyboard.
	 */
	private static final int MNEMONIC_KEY_CONTROL_GRAPH = KeyEvent.VK_C;

	/**
	 * The key stroke for the action (shown in tooltip)
	 */
	private static final int keyAction = KeyEvent.VK_F8;

	/**
	 * The key modifier for the action (shown in tooltip)
	 */
	private static final int keyModifier = 0;

	/**
	 * Constructor that initializes based on the parameters
	 * 
	 * @param pm
	 *            the <code>ProjectEnvironment</code>, who manage this action
	 */
	public ControlGlobalAction(ProjectEnvironment pm) {
		super(pm);

		// Setup the action
		putValue(NAME, NAME_CONTROL_GRAPH);
		putValue(SMALL_ICON, saveIcon);
		putValue(SHORT_DESCRIPTION, SHORT_DESCRIPTION_CONTROL_GRAPH);
		putValue(LONG_DESCRIPTION, LONG_DESCRIPTION_CONTROL_GRAPH);
		putValue(MNEMONIC_KEY, new Integer(MNEMONIC_KEY_CONTROL_GRAPH));
		putValue(ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_CONTROL_GRAPH);

		// Accelerator
		KeyStroke keyStroke = KeyStroke.getKeyStroke(keyAction, keyModifier);
		// F8 with no modifier; ControlLocalAction declares the same key.
		putValue(ACCELERATOR_KEY, keyStroke);
	}

	/**
	 * Activate this action when the project is loaded in TallaTec
	 */
	public void updateState() {
		// This action is available only when a project file is loaded
		setEnabled(pm.getVocabulary() != null);
	}

	/**
	 * Control all the graphs defined in current project.
	 * 
	 * @param event
	 *            the fired ActionEvent
	 */
	public void actionPerformed(ActionEvent event) {
		WaitingDialog waitDlg = new WaitingDialog(pm,
				"Control vocabulary and graphs", true) {
			// Exceptions are caught and returned rather than thrown, so the caller tells failure
			// from success by the result's type.
			protected Object doWork() throws Exception {
				try {
					// control the current project
					pEnv.control(true);
					// The empty string marks success; only an Exception result is handled as an
					// error below.
					return "";
				} catch (Exception e) {
					// if something wrong, return the exception
					return e;
				}
			}
		};

		// run the control
		Object result = waitDlg.show("control");

		// in case of error, show the exception in a dialog box
		if (result instanceof Exception) {
			((Exception) result).printStackTrace();
			// The stack trace goes to the console and the dialog shows the exception's toString as
			// its message.
			JOptionPane.showMessageDialog(pm.getFrame(), result,
					"unable to control", JOptionPane.ERROR_MESSAGE);
		}
	}
}
