/*
 * Builds a menu entry labelled About. Running it with an editor current probes a fixed range of
 * local TCP ports and prints which ones are already taken; it does nothing else. updateState
 * leaves the enabled flag untouched.
 */
package fr.prineno.rcr.tallatec.appli.action;

import fr.prineno.rcr.tallatec.TallaTecEditor;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.net.ServerSocket;

import javax.swing.ImageIcon;

/**
 * "About" menu action.
 * 
 */
public class AboutAction extends EditorAction {
    /**
     * icon
     */
    protected static final ImageIcon aboutSmallIcon = new ImageIcon(TallaTecEditor.class
            .getResource("resources/about16.gif"));

    private static final String ACTION_COMMAND_KEY_ABOUT = "about-command";
    private static final String NAME_ABOUT = "About...";
    private static final String SHORT_DESCRIPTION_ABOUT = "About the Application";
    private static final String LONG_DESCRIPTION_ABOUT = "Provide information regarding the application";
    private static final int MNEMONIC_KEY_ABOUT = KeyEvent.VK_A;

    /**
     * Constructs an <code>AboutAction</code>.
     */
    public AboutAction() {
        putValue(NAME, NAME_ABOUT);
        putValue(SMALL_ICON, aboutSmallIcon);
        putValue(SHORT_DESCRIPTION, SHORT_DESCRIPTION_ABOUT);
        putValue(LONG_DESCRIPTION, LONG_DESCRIPTION_ABOUT);
        putValue(MNEMONIC_KEY, new Integer(MNEMONIC_KEY_ABOUT));
        putValue(ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_ABOUT);
    }

    public void actionPerformed(ActionEvent event) {
        // With no current editor, no port is probed.
        TallaTecEditor editor = getEditor();
        if (editor == null) {
            return;
        }
        // Probe local ports and report those already in use
        for (int i = 4246; i < 4300; i++) {
            // The loop covers ports 4246 through 4299. The bound 4300 is excluded, so 54 ports are
            // tried.
            System.out.println("test port " + i);
            try {
                // Binding a ServerSocket and closing it at once tests whether the port is free. A
                // bind failure raises IOException, which is reported below as a port in use.
                // Closing right away means the probe keeps no port bound.
                new ServerSocket(i).close();
            } catch (IOException ioe) {
                System.out.println("a server is attached to port " + i);
            }
        }
    }

    /**
     * Does nothing: this action is always enabled.
     */
    public void updateState() {
    }

}
