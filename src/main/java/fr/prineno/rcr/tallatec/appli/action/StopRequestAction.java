/*
 * Action for stopping a request submitted to the Cogitant server, attached to an editor at
 * construction. Its enabled state combines the shared CogitantClient connection with the running
 * flag. undoableEditHappened only re-evaluates that state.
 */
package fr.prineno.rcr.tallatec.appli.action;

import fr.prineno.rcr.tallatec.TallaTecEditor;
import fr.prineno.rcr.tallatec.xml.CogitantClient;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.ImageIcon;

/**
 * An action to stop a running request
 * 
 */
public class StopRequestAction extends EditorAction {

	protected static final ImageIcon redoIcon = new ImageIcon(
			TallaTecEditor.class
					.getResource("resources/stop_request.gif"));

	private static final String ACTION_COMMAND_KEY_STOPREQUEST = "request-command";

	private static final String NAME_STOPREQUEST = "Stop request...";
	private static final String SHORT_DESCRIPTION_STOPREQUEST = "Stop request...";
	private static final String LONG_DESCRIPTION_STOPREQUEST = "Stop submited request to Cogitant server.";
	private static final int MNEMONIC_KEY_STOPREQUEST = KeyEvent.VK_S;

	/**
	 * Combined with the server connection in updateState; it starts false, so the action starts
	 * disabled.
	 */
	private boolean running = false;

	/**
	 * constructeur qui attache l'action à un editeur
	 */
	public StopRequestAction(TallaTecEditor attached_ed) {
		super(attached_ed);

		putValue(Action.NAME, NAME_STOPREQUEST);
		putValue(Action.SMALL_ICON, redoIcon);
		putValue(Action.SHORT_DESCRIPTION, SHORT_DESCRIPTION_STOPREQUEST);
		putValue(Action.LONG_DESCRIPTION, LONG_DESCRIPTION_STOPREQUEST);
		putValue(Action.MNEMONIC_KEY, new Integer(MNEMONIC_KEY_STOPREQUEST));
		putValue(Action.ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_STOPREQUEST);
	}

	public void updateState() {
		// The singleton client is queried on each call, so the enabled state follows the
		// connection only when updateState or undoableEditHappened runs.
		setEnabled(CogitantClient.getInstance().isConnected() && running);
	}

	/**
	 * action called when this action is performed
	 * 
	 * @param event
	 *            the action event
     */
	public void actionPerformed(ActionEvent event) {
		
	}

	/**
	 * Re-evaluates the enabled state whenever it is notified of an edit.
	 */
	public void undoableEditHappened() {
		updateState();
	}

}
