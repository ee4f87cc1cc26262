package fr.prineno.rcr.tallatec.appli.action;

import fr.prineno.rcr.tallatec.TallaTecEditor;
import fr.prineno.rcr.tallatec.appli.EditorManager;
import fr.prineno.rcr.tallatec.xml.CogitantClient;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.ImageIcon;

/**
 * <p>Titre : Actions sur serveur TALLATEC/COGITANT (connexion)</p>
 * <p>Description : Regroupe les actions invocables depuis le menu d'un editeur</p>
 * @see fr.prineno.rcr.tallatec.TallaTecEditor
 */
public class CogitantConnectionAction extends EditorAction {

    /**
     * Icone associee a l'action de connexion au serveur cogitant
     */
    protected static final ImageIcon connectIcon = new ImageIcon(TallaTecEditor.class.getResource("resources/start.gif"));
    
    /**
     * Icone associee a l'action de deconnexion du serveur cogitant
     */
    protected static final ImageIcon disConnectIcon = new ImageIcon(TallaTecEditor.class.getResource("resources/stop.gif"));
    
    /**
     * Commande associee a l'action
     */
    private static final String ACTION_COMMAND_KEY_CONNECT_COGITANT = "cogitant-command";
    /**
     * Texte du menu (connection)
     */
    private static final String NAME_CONNECT_COGITANT = "Connect to Cogitant";
    /**
     * Texte du menu (deconnection)
     */
    private static final String NAME_DISCONNECT_COGITANT = "Disconnect from Cogitant";
    /**
     * Texte bulle (connection)
     */
    private static final String SHORT_DESCRIPTION_CONNECT_COGITANT = "Connect to cogitant server";
    /**
     * Texte bulle (deconnection)
     */
    private static final String SHORT_DESCRIPTION_DISCONNECT_COGITANT = "Disconnect from cogitant server";
    /**
     * Description longue (connection)
     */
    private static final String LONG_DESCRIPTION_CONNECT_COGITANT = "Open XML connection to cogitant server at http://"+CogitantClient.COGITANT_IP+":"+CogitantClient.COGITANT_PORT;
    /**
     * Description longue (deconnection)
     */
    private static final String LONG_DESCRIPTION_DISCONNECT_COGITANT = "Close XML connection to cogitant server";
    /**
     * Clef mnemo associee a l'action (menu)
     */
    private static final int MNEMONIC_KEY_CONNECT_COGITANT = KeyEvent.VK_C;
    
    
    /**
     * The action starts in the "connect" state. actionPerformed switches its name, icon and
     * descriptions between connect and disconnect.
     */
    public CogitantConnectionAction() {
        super();
        putValue(NAME, NAME_CONNECT_COGITANT);
        putValue(SMALL_ICON, connectIcon);
        putValue(SHORT_DESCRIPTION, SHORT_DESCRIPTION_CONNECT_COGITANT);
        putValue(LONG_DESCRIPTION,LONG_DESCRIPTION_CONNECT_COGITANT);
        putValue(MNEMONIC_KEY, new Integer(MNEMONIC_KEY_CONNECT_COGITANT));
        putValue(ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_CONNECT_COGITANT);
    }
    
    /**
     * Enables the action when connected or when a vocabulary is defined
     */
    public void updateState() { 
        // Disable the cogitant service access when no vocabulary is defined
        // because some Cogitant services need it in order to work
        this.setEnabled(CogitantClient.getInstance().isConnected() || EditorManager.instance().getVocabulary() != null);
    }
    
    /**
     * Connects to or disconnects from the Cogitant server.
     * @param event The event that triggered the action
     */
    public void actionPerformed(ActionEvent event) {
        try {
            // Each invocation toggles according to the current connection state.
            if (CogitantClient.getInstance().isConnected()) {
                // Teardown runs in reverse order of setup: the server support first, then the
                // connection.
                CogitantClient.getInstance().closeServerSupport();
                CogitantClient.getInstance().disconnect();
                putValue(NAME, "Connect to Cogitant");
                putValue(SMALL_ICON, connectIcon);
                putValue(SHORT_DESCRIPTION, "Connect to cogitant server");
                putValue(LONG_DESCRIPTION, "Open XML connection to cogitant server at http://" + CogitantClient.COGITANT_IP + ":" + CogitantClient.COGITANT_PORT);
            } else {
                // A failed connect throws before any server support is created from the current
                // vocabulary and graph set.
                CogitantClient.getInstance().connect();
                                        
                CogitantClient.getInstance().createServerSupport(EditorManager.instance().getVocabulary(), EditorManager.instance().getGraphSet());
                putValue(SMALL_ICON, disConnectIcon);
                putValue(NAME, "Disconnect from Cogitant");
                putValue(SHORT_DESCRIPTION, "Disconnect from cogitant server");
                putValue(LONG_DESCRIPTION, LONG_DESCRIPTION_DISCONNECT_COGITANT);
            }
        } catch (Exception e) {
            // A failure in either direction drops the connection and resets the action to the
            // "connect" state, so the menu offers Connect again.
            e.printStackTrace();
            CogitantClient.getInstance().disconnect();
            putValue(NAME, "Connect to Cogitant");
            putValue(SMALL_ICON, connectIcon);
            putValue(SHORT_DESCRIPTION, "Connect to cogitant server");
            putValue(LONG_DESCRIPTION, LONG_DESCRIPTION_CONNECT_COGITANT);
        }
    }
}
