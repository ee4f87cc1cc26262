/*
 * Runs a check over every graph of the document by delegating to EditorManager.control. The action
 * is enabled only while a vocabulary is loaded. It holds no state of its own: the constructor sets
 * only the label, icon, descriptions, C mnemonic and command key. Results go wherever control
 * sends them; the long description names the error list panel.
 */
package fr.prineno.rcr.tallatec.appli.action;

import fr.prineno.rcr.tallatec.TallaTecEditor;
import fr.prineno.rcr.tallatec.appli.EditorManager;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.ImageIcon;

/**
 * Action for checking the graphs of the whole document.
 * 
 */
public class ControlGraphAction extends EditorAction {
    /**
     * icon
     */
    protected static final ImageIcon saveIcon = new ImageIcon(TallaTecEditor.class
            .getResource("resources/valid.gif"));

    private static final String ACTION_COMMAND_KEY_CONTROL_GRAPH = "control-graph-command";
    private static final String NAME_CONTROL_GRAPH = "Control";
    private static final String SHORT_DESCRIPTION_CONTROL_GRAPH = "Control whole document";
    private static final String LONG_DESCRIPTION_CONTROL_GRAPH = "Control each graph contained in graph set. See error list panel for dï¿½tails.";
    private static final int MNEMONIC_KEY_CONTROL_GRAPH = KeyEvent.VK_C;

    /**
     * Constructs a <code>ControlGraphAction</code>.
     */
    public ControlGraphAction() {
        putValue(NAME, NAME_CONTROL_GRAPH);
        putValue(SMALL_ICON, saveIcon);
        putValue(SHORT_DESCRIPTION, SHORT_DESCRIPTION_CONTROL_GRAPH);
        putValue(LONG_DESCRIPTION, LONG_DESCRIPTION_CONTROL_GRAPH);
        putValue(MNEMONIC_KEY, new Integer(MNEMONIC_KEY_CONTROL_GRAPH));
        putValue(ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_CONTROL_GRAPH);
    }

    /**
     * Updates the enabled state of the <code>ControlGraphAction</code> depending on whether a
     * vocabulary is loaded.
     */
    public void updateState() {
        // A loaded vocabulary is the only condition checked here. Without one, the action stays
        // disabled.
        setEnabled(EditorManager.instance().getVocabulary() != null);
    }

    /**
     * Executes the <code>ControlGraphAction</code>.
     */
    public void actionPerformed(ActionEvent event) {
        // No vocabulary check is made here. The action relies on updateState having disabled it
        // when no vocabulary is loaded.
        EditorManager.instance().control();
    }

}
