/*
 * Toggles a connection to a Cogitant server from one action whose label, icon and descriptions
 * flip between a connect set and a disconnect set. The singleton CogitantClient holds the
 * connection state. updateState reads that state together with the EditorManager vocabulary to
 * decide whether the action is enabled, and actionPerformed reads it to pick which way to toggle.
 * Connecting opens the link and then creates server support for the current vocabulary.
 * Disconnecting closes server support before dropping the link. An exception on either path ends
 * in a disconnect and restores the connect-side display values.
 */
package fr.prineno.rcr.tallatec.appli.action;

import fr.prineno.rcr.tallatec.TallaTecEditor;
import fr.prineno.rcr.tallatec.appli.EditorManager;
import fr.prineno.rcr.tallatec.xml.CogitantClient;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.ImageIcon;

/**
 * Action for open a connection to a cogitant server
 * 
 */
public class CogitantConnectionAction extends EditorAction {
    /**
     * connect icon
     */
    protected static final ImageIcon connectIcon = new ImageIcon(TallaTecEditor.class
            .getResource("resources/start.gif"));

    /**
     * disconnect icon
     */
    protected static final ImageIcon disConnectIcon = new ImageIcon(TallaTecEditor.class
            .getResource("resources/stop.gif"));

    private static final String ACTION_COMMAND_KEY_CONNECT_COGITANT = "cogitant-command";
    private static final String NAME_CONNECT_COGITANT = "Connect to Cogitant";
    private static final String NAME_DISCONNECT_COGITANT = "Disconnect from Cogitant";

    private static final String SHORT_DESCRIPTION_CONNECT_COGITANT = "Connect to cogitant server";
    private static final String SHORT_DESCRIPTION_DISCONNECT_COGITANT = "Disconnect from cogitant server";

    /**
     * Built when the class is initialised, from CogitantClient's address constants, so the tooltip
     * shows the host and port taken from that class.
     */
    private static final String LONG_DESCRIPTION_CONNECT_COGITANT = "Open XML connection to cogitant server at http://"
            + CogitantClient.COGITANT_IP + ":" + CogitantClient.COGITANT_PORT;
    private static final String LONG_DESCRIPTION_DISCONNECT_COGITANT = "Close XML connection to cogitant server";

    private static final int MNEMONIC_KEY_CONNECT_COGITANT = KeyEvent.VK_C;

    /**
     * Constructs a <code>CogitantConnectionAction</code>.
     */
    public CogitantConnectionAction() {
        putValue(NAME, NAME_CONNECT_COGITANT);
        putValue(SMALL_ICON, connectIcon);
        putValue(SHORT_DESCRIPTION, SHORT_DESCRIPTION_CONNECT_COGITANT);
        putValue(LONG_DESCRIPTION, LONG_DESCRIPTION_CONNECT_COGITANT);
        putValue(MNEMONIC_KEY, new Integer(MNEMONIC_KEY_CONNECT_COGITANT));
        putValue(ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_CONNECT_COGITANT);
    }

    /**
     * Updates the enabled state of the <code>CogitantConnectionAction</code> depending on the
     * connection state and the current vocabulary.
     */
    public void updateState() {
        // Enabled while connected, so the user can always disconnect. Also enabled while a
        // vocabulary is loaded, because the connect path passes that vocabulary to
        // createServerSupport.
        setEnabled(CogitantClient.getInstance().isConnected()
                || EditorManager.instance().getVocabulary() != null);
    }

    /**
     * Toggles the connection to the cogitant server. On connection, starts server support for the
     * current vocabulary. On error, prints the stack trace and resets to disconnected state.
     */
    public void actionPerformed(ActionEvent event) {
        try {
            if (CogitantClient.getInstance().isConnected()) {
                // Server support is closed while the connection is still open, so this call must
                // come before disconnect.
                CogitantClient.getInstance().closeServerSupport();
                CogitantClient.getInstance().disconnect();
                putValue(NAME, NAME_CONNECT_COGITANT);
                putValue(SMALL_ICON, connectIcon);
                putValue(SHORT_DESCRIPTION, SHORT_DESCRIPTION_CONNECT_COGITANT);
                putValue(LONG_DESCRIPTION, LONG_DESCRIPTION_CONNECT_COGITANT);
            } else {
                // connect must succeed before createServerSupport runs. If either call throws, the
                // catch below disconnects, so a half-opened link is never shown as connected.
                CogitantClient.getInstance().connect();
                CogitantClient.getInstance().createServerSupport(
                        EditorManager.instance().getVocabulary());

                // Display values switch to the disconnect set only after both calls have returned.
                putValue(SMALL_ICON, disConnectIcon);
                putValue(NAME, NAME_DISCONNECT_COGITANT);
                putValue(SHORT_DESCRIPTION, SHORT_DESCRIPTION_DISCONNECT_COGITANT);
                putValue(LONG_DESCRIPTION, LONG_DESCRIPTION_DISCONNECT_COGITANT);
            }
        } catch (Exception e) {
            // The failure is only printed. Whichever branch threw, the action falls back to the
            // connect state.
            e.printStackTrace();
            CogitantClient.getInstance().disconnect();
            putValue(NAME, NAME_CONNECT_COGITANT);
            putValue(SMALL_ICON, connectIcon);
            putValue(SHORT_DESCRIPTION, SHORT_DESCRIPTION_CONNECT_COGITANT);
            putValue(LONG_DESCRIPTION, LONG_DESCRIPTION_CONNECT_COGITANT);
        }
    }
}
