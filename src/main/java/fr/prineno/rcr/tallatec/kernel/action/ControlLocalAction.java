package fr.prineno.rcr.tallatec.kernel.action;

import fr.prineno.rcr.tallatec.kernel.ProjectEnvironment;
import fr.prineno.rcr.tallatec.kernel.action.editor.EditorAction;
import fr.prineno.rcr.tallatec.kernel.dialog.WaitingDialog;
import fr.prineno.rcr.tallatec.kernel.editor.TallatecEditor;
import fr.prineno.rcr.tallatec.model.SGGraphProperty;
import fr.prineno.rcr.tallatec2.ui.util.IconFactory;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

/**
 * This <code>AbstractAction</code> performs "control" command.
 */
public class ControlLocalAction extends EditorAction {

	/**
	 * The 16x16 default icon shown in toolbar and menu button of TallaTec frame.
	 */
	protected static final ImageIcon saveIcon = IconFactory
	.getImageIcon("valid.gif");

	/**
	 * The action command key for this action.
	 */
	private static final String ACTION_COMMAND_KEY_CONTROL_LOCAL_GRAPH = "control-local-graph-command";

	/**
	 * The name of this action
	 */
	private static final String NAME_CONTROL_LOCAL_GRAPH = "Control";

	/**
	 * The short text description of this action, shown in tooltip of toolbar
	 * buttons.
	 */
	private static final String SHORT_DESCRIPTION_CONTROL_LOCAL_GRAPH = "Control current graph";

	/**
	 * The detailed text description of this action, shown in menu items .
	 */
	private static final String LONG_DESCRIPTION_CONTROL_LOCAL_GRAPH = "Control each graph contained in graph set. See error list panel for details.";

	/**
	 * Mnemonic for accessing action through keyboard.
	 */
	private static final int MNEMONIC_KEY_CONTROL_LOCAL_GRAPH = KeyEvent.VK_C;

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
	 * @param pEnv
	 *            the <code>ProjectEnvironment</code>, who manage this action
	 * @param editor
	 *            the editor of this action
	 */
	public ControlLocalAction(ProjectEnvironment pEnv, TallatecEditor editor) {
		// The action is tied to the given editor rather than the one found from the selection.
		super(pEnv, editor);

		// Setup the action
		putValue(NAME, NAME_CONTROL_LOCAL_GRAPH);
		putValue(SMALL_ICON, saveIcon);
		putValue(SHORT_DESCRIPTION, SHORT_DESCRIPTION_CONTROL_LOCAL_GRAPH);
		putValue(LONG_DESCRIPTION, LONG_DESCRIPTION_CONTROL_LOCAL_GRAPH);
		putValue(MNEMONIC_KEY, new Integer(MNEMONIC_KEY_CONTROL_LOCAL_GRAPH));
		putValue(ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_CONTROL_LOCAL_GRAPH);

		// Accelerator
		KeyStroke keyStroke = KeyStroke.getKeyStroke(keyAction, keyModifier);
		// This is the same F8 accelerator that ControlGlobalAction declares.
		putValue(ACCELERATOR_KEY, keyStroke);
	}

	/**
	 * Activate this action when the project is loaded in TallaTec
	 */
	public void updateState() {
		// This action is available only when a project file is loaded
		setEnabled(pEnv.getVocabulary() != null);
	}

	/**
	 * Control local graph defined in current project.
	 * 
	 * @param event
	 *            the fired ActionEvent
	 */
	public void actionPerformed(ActionEvent event) {
		WaitingDialog waitDlg = new WaitingDialog(pEnv,
				"Control current graph", true) {
			protected Object doWork() throws Exception {
				// A null current edited object raises NullPointerException, and a property of
				// another type raises ClassCastException. Both are caught below and reported as an
				// error.
				try {
					// control the current graph
					SGGraphProperty gprop = (SGGraphProperty) pEnv
					.getCurrentEditedObject().getProperty(
					"GRAPH_PROPERTY");
					// Only a graph whose property has a parent is controlled project-wide. A graph
					// without a parent, or an object without GRAPH_PROPERTY, goes through
					// controlLocal.
					if (gprop != null && gprop.getParentProperty() != null)
						pEnv.control(true);
					else
						pEnv.controlLocal(true);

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
		Object result = waitDlg.show("local control");

		// in case of error, show the exception in a dialog box
		if (result instanceof Exception) {
			((Exception) result).printStackTrace();
			// The stack trace goes to the console and the dialog shows the exception's toString as
			// its message.
			JOptionPane.showMessageDialog(pEnv.getFrame(), result,
					"unable to control", JOptionPane.ERROR_MESSAGE);
		}
	}
}
