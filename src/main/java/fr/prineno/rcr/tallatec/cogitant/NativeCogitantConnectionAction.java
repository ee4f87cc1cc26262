/*
 * Provides a toggle action that connects the shared native Cogitant environment and loads the
 * project's vocabulary and graphs into it, or disconnects it when it is already connected. The
 * name, icon and descriptions shown for the action always describe what the next click will do, so
 * every path that changes the connection also resets these four values. The connection work runs
 * inside a WaitingDialog whose doWork returns any exception instead of throwing it.
 * actionPerformed checks that returned value to report the error and roll the connection back.
 */
package fr.prineno.rcr.tallatec.cogitant;

import fr.prineno.rcr.tallatec.kernel.ProjectEnvironment;
import fr.prineno.rcr.tallatec.kernel.action.editor.EditorAction;
import fr.prineno.rcr.tallatec.kernel.dialog.WaitingDialog;
import fr.prineno.rcr.tallatec2.ui.util.IconFactory;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

public class NativeCogitantConnectionAction extends EditorAction {

    protected final static ImageIcon connectIcon = IconFactory.getImageIcon("disconnect.png");

    protected final static ImageIcon disConnectIcon = IconFactory.getImageIcon("connect.png");

    private final static String ACTION_COMMAND_KEY_CONNECT_COGITANT = "cogitant-command";

    private final static String NAME_CONNECT_COGITANT = "Connect to Cogitant";

    private final static String NAME_DISCONNECT_COGITANT = "Disconnect from Cogitant";

    private final static String SHORT_DESCRIPTION_CONNECT_COGITANT = "Connect to local cogitant";

    private final static String SHORT_DESCRIPTION_DISCONNECT_COGITANT = "Disconnect from cogitant";

    private final static String LONG_DESCRIPTION_CONNECT_COGITANT = "Use native JNI library";

    private final static String LONG_DESCRIPTION_DISCONNECT_COGITANT = "Close local connection to cogitant";

    private final static int MNEMONIC_KEY_CONNECT_COGITANT = 'C';

    /**
     * Starts with the connect labels; afterwards only actionPerformed switches them, so they stay
     * correct only while every connection change goes through this action.
     */
    public NativeCogitantConnectionAction(ProjectEnvironment pEnv) {
        super(pEnv);
        this.putValue(Action.NAME, NAME_CONNECT_COGITANT);
        this.putValue(Action.SMALL_ICON, connectIcon);
        this.putValue(Action.SHORT_DESCRIPTION, SHORT_DESCRIPTION_CONNECT_COGITANT);
        this.putValue(Action.LONG_DESCRIPTION, LONG_DESCRIPTION_CONNECT_COGITANT);
        this.putValue(Action.MNEMONIC_KEY, new Integer(MNEMONIC_KEY_CONNECT_COGITANT));
        this.putValue(Action.ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_CONNECT_COGITANT);
    }

    @Override
    public void updateState() {
        // Connecting commits the project's vocabulary, so the action is enabled only while a
        // vocabulary exists.
        setEnabled(pEnv.getVocabulary() != null);
    }

    public void actionPerformed(ActionEvent event) {

        // Reads the singleton's flag rather than the current labels, so a click always acts on the
        // real connection state.
        if (NativeCogitantEnvironment.instance().isConnected()) {
            NativeCogitantEnvironment.instance().disconnect();
            this.putValue(Action.NAME, NAME_CONNECT_COGITANT);
            this.putValue(Action.SMALL_ICON, connectIcon);
            this.putValue(Action.SHORT_DESCRIPTION, SHORT_DESCRIPTION_CONNECT_COGITANT);
            this.putValue(Action.LONG_DESCRIPTION, LONG_DESCRIPTION_CONNECT_COGITANT);
        } else {
            // doWork catches every Exception and returns it as its result, so a failure reaches
            // the code after show as a value, not as a throw.
            WaitingDialog waitDlg = new WaitingDialog(pEnv, "Commit graphs to cogitant", true) {

                protected Object doWork() throws Exception {
                    try {
                        // connect must come first, because the commit methods do nothing while the
                        // environment is not connected; the vocabulary is then loaded as the
                        // support before the graph set is loaded as objects.
                        NativeCogitantEnvironment.instance().connect();
                        NativeCogitantEnvironment.instance().commitVocabulary(pEnv.getVocabulary());
                        NativeCogitantEnvironment.instance().commitGraphSet(pEnv.getGraphSet());
                        // The labels switch to the disconnect state only after all three steps
                        // above have succeeded; a failure skips these lines.
                        NativeCogitantConnectionAction.this.putValue(Action.SMALL_ICON, NativeCogitantConnectionAction.disConnectIcon);
                        NativeCogitantConnectionAction.this.putValue(Action.NAME, NAME_DISCONNECT_COGITANT);
                        NativeCogitantConnectionAction.this.putValue(Action.SHORT_DESCRIPTION, SHORT_DESCRIPTION_DISCONNECT_COGITANT);
                        NativeCogitantConnectionAction.this.putValue(Action.LONG_DESCRIPTION, LONG_DESCRIPTION_DISCONNECT_COGITANT);
                        // Any non-Exception value counts as success in the instanceof check below.
                        return "";
                    } catch (Exception e) {
                        return e;
                    }
                }
            };

            // show hands back whatever doWork returned: the empty string or the caught Exception.
            Object o = waitDlg.show("cogitant");
            if(o instanceof Exception) {
                ((Exception)o).printStackTrace();
                JOptionPane.showMessageDialog(pEnv.getFrame(),
                        o,
                        "unable to connect cogitant",
                        JOptionPane.ERROR_MESSAGE);
                // connect may have succeeded before a commit failed, which would leave the flag
                // true with a partial load; disconnecting clears it so the next click tries a full
                // connection again.
                NativeCogitantEnvironment.instance().disconnect();
                this.putValue(Action.NAME, NAME_CONNECT_COGITANT);
                this.putValue(Action.SMALL_ICON, connectIcon);
                this.putValue(Action.SHORT_DESCRIPTION, SHORT_DESCRIPTION_CONNECT_COGITANT);
                this.putValue(Action.LONG_DESCRIPTION, LONG_DESCRIPTION_CONNECT_COGITANT);
            }
        }
    }
}
