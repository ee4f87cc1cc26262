/*
 * Runs the editor's "springembedded" arrangement inside a WaitingDialog. The no-argument
 * constructor attaches no editor and only sets the display properties. updateState enables the
 * action only while getEditor returns an editor, and actionPerformed returns silently without one.
 */
package fr.prineno.rcr.tallatec.appli.action;

import fr.prineno.rcr.tallatec.TallaTecEditor;
import fr.prineno.rcr.tallatec.appli.WaitingDialog;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.ImageIcon;

/**
 * An action to arrange editor vertices with a spring-embedded algorithm
 * 
 */
public class SpringEmbeddedAction extends EditorAction {

	protected static final ImageIcon springIcon = new ImageIcon(
			TallaTecEditor.class
					.getResource("resources/arrange.gif"));

	private static final String ACTION_COMMAND_KEY_SPRING = "spring-embedded-command";

	private static final String NAME_SPRING = "Arrange graph";
	private static final String SHORT_DESCRIPTION_SPRING = "Arrange graph";
	private static final String LONG_DESCRIPTION_SPRING = "Arrange graph with spring embedded algorithm. Prepare to undo !";
	private static final int MNEMONIC_KEY_SPRING = KeyEvent.VK_S;
	
	/**
	 * constructor (editor set to null by default)
	 */
	public SpringEmbeddedAction() {
		putValue(Action.NAME, NAME_SPRING);
		putValue(Action.SMALL_ICON, springIcon);
		putValue(Action.SHORT_DESCRIPTION, SHORT_DESCRIPTION_SPRING);
		putValue(Action.LONG_DESCRIPTION, LONG_DESCRIPTION_SPRING);
		putValue(Action.MNEMONIC_KEY, new Integer(MNEMONIC_KEY_SPRING));
		putValue(Action.ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_SPRING);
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
		// Read once into a final local so that the anonymous dialog's doWork can use it; it also
		// fixes which editor is arranged for this run.
		final TallaTecEditor editor = getEditor();
		if (editor==null) return;
	
		// doWork performs the arrangement and returns a fixed string. When and on which thread it
		// runs is decided by WaitingDialog.
		WaitingDialog waitDlg = new WaitingDialog("Embedded arrangement", true) {
			protected Object doWork() {
				editor.arrange("springembedded");
				return "done";
			}
		};
		// The message passed here is the text the dialog is given while the arrangement runs.
		waitDlg.show("vertices arrangemment is running");
		
	}

}
