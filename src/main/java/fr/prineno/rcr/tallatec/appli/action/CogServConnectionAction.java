/*
 * Toggles a login-based connection to a COGSERV server and flips the action's label, icon and
 * descriptions between connect and disconnect sets. The singleton CogServClient holds the
 * connection state read by both updateState and actionPerformed. Disconnecting asks for
 * confirmation through a CogServDialog. Connecting loops on one reused LoginDialog until a login
 * and upload succeed or the user cancels. On success, the current vocabulary becomes server
 * support and then the EditorManager graph set is committed, in that order.
 */
package fr.prineno.rcr.tallatec.appli.action;

import fr.prineno.rcr.tallatec.TallaTecEditor;
import fr.prineno.rcr.tallatec.appli.CogServDialog;
import fr.prineno.rcr.tallatec.appli.EditorManager;
import fr.prineno.rcr.tallatec.appli.LoginDialog;
import fr.prineno.rcr.tallatec.xml.CogServClient;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.ImageIcon;

/**
 * Action for open a connection to COGSERV
 * 
 */
public class CogServConnectionAction extends EditorAction {
	/**
	 * connect icon
	 */
	protected static final ImageIcon connectIcon = new ImageIcon(
			TallaTecEditor.class.getResource("resources/disconnect.png"));

	/**
	 * disconnect icon
	 */
	protected static final ImageIcon disConnectIcon = new ImageIcon(
			TallaTecEditor.class.getResource("resources/connect.png"));

	private static final String ACTION_COMMAND_KEY_CONNECT_COGSERV = "cogserv-command";

	private static final String NAME_CONNECT_COGSERV = "Connect to CogServ";

	private static final String NAME_DISCONNECT_COGSERV = "Disconnect from CogServ";

	private static final String SHORT_DESCRIPTION_CONNECT_COGSERV = "Connect to COGSERV server";

	private static final String SHORT_DESCRIPTION_DISCONNECT_COGSERV = "Disconnect from COGSERV server";

	private static final String LONG_DESCRIPTION_CONNECT_COGSERV = "Open XML connection to COGSERV server";

	private static final String LONG_DESCRIPTION_DISCONNECT_COGSERV = "Close XML connection to COGSERV server";

	private static final int MNEMONIC_KEY_CONNECT_COGSERV = KeyEvent.VK_C;

	/**
	 * login Dialog. One instance used during all the life of the action.
	 */
	protected LoginDialog loginDialog;

	/**
	 * Constructs a <code>CogServConnectionAction</code>.
	 */
	public CogServConnectionAction() {
		putValue(NAME, NAME_CONNECT_COGSERV);
		putValue(SMALL_ICON, connectIcon);
		putValue(SHORT_DESCRIPTION, SHORT_DESCRIPTION_CONNECT_COGSERV);
		putValue(LONG_DESCRIPTION, LONG_DESCRIPTION_CONNECT_COGSERV);
		putValue(MNEMONIC_KEY, new Integer(MNEMONIC_KEY_CONNECT_COGSERV));
		putValue(ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_CONNECT_COGSERV);
		// Created once, so an error message set after a failed attempt shows on the same dialog in
		// the next pass of the connect loop.
		loginDialog = new LoginDialog();
	}

	/**
	 * Updates the enabled state of the <code>CogServConnectionAction</code> depending on the
	 * connection state and the current vocabulary.
	 */
	public void updateState() {
		// Enabled while connected so that disconnect stays reachable, or while a vocabulary exists
		// for the connect path to upload.
		setEnabled((CogServClient.getInstance().isConnected() || EditorManager
				.instance().getVocabulary() != null));
	}

	/**
	 * If connected, ask confirmation and disconnect from COGSERV. Otherwise
	 * ask for login until success or cancel; on success, create server
	 * support and commit all opened graphs.
	 */
	public void actionPerformed(ActionEvent event) {
		if (CogServClient.getInstance().isConnected()) {
			CogServDialog serverDialog = new CogServDialog();
			EditorManager.instance().centerDialog(serverDialog);
			serverDialog.show();
			// If the user does not confirm, nothing changes and the connection stays open.
			if (serverDialog.isOk()) {
				try {
					// An exception from closing server support is swallowed, so the disconnect
					// below still runs.
					CogServClient.getInstance().closeServerSupport();
				} catch (Exception e) {
				}
				CogServClient.getInstance().disconnect();
				putValue(NAME, NAME_CONNECT_COGSERV);
				putValue(SMALL_ICON, connectIcon);
				putValue(SHORT_DESCRIPTION, SHORT_DESCRIPTION_CONNECT_COGSERV);
				putValue(LONG_DESCRIPTION, LONG_DESCRIPTION_CONNECT_COGSERV);
				return;
			}
		} else {
			// Ends only by returning: after a login and upload that succeed, or when the dialog
			// comes back not ok. A failed attempt records its message and prompts again.
			while (true) {
				EditorManager.instance().centerDialog(loginDialog);
				loginDialog.show();
				if (!loginDialog.isOk())
					return;
				try {
					// The order is login, then server support from the vocabulary, then a commit
					// of the graph set. A throw at any step goes to the catch, so reaching the
					// display update means all three steps finished.
					CogServClient.getInstance().login(loginDialog.getUrl(),
							loginDialog.getUserId(), loginDialog.getPassword());
					CogServClient.getInstance().fastCreateServerSupport(
							EditorManager.instance().getVocabulary());
					CogServClient.getInstance().fastCommitGraphs(
							EditorManager.instance().getGraphSet());

					putValue(SMALL_ICON, disConnectIcon);
					putValue(NAME, NAME_DISCONNECT_COGSERV);
					putValue(SHORT_DESCRIPTION,
							SHORT_DESCRIPTION_DISCONNECT_COGSERV);
					putValue(LONG_DESCRIPTION,
							LONG_DESCRIPTION_DISCONNECT_COGSERV);
					return;

				} catch (Exception e) {
					// Resets to the disconnected state even when login succeeded and a later step
					// failed.
					CogServClient.getInstance().disconnect();
					putValue(NAME, NAME_CONNECT_COGSERV);
					putValue(SMALL_ICON, connectIcon);
					putValue(SHORT_DESCRIPTION,
							SHORT_DESCRIPTION_CONNECT_COGSERV);
					putValue(LONG_DESCRIPTION,
							LONG_DESCRIPTION_CONNECT_COGSERV);
					// The exception's message is handed to the reused dialog before the loop shows
					// it again.
					loginDialog.setErrorMessage(e.getMessage());
				}
			}
		}
	}
}
