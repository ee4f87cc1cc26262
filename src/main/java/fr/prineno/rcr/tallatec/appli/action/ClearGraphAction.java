package fr.prineno.rcr.tallatec.appli.action;

import fr.prineno.rcr.tallatec.TallaTecEditor;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.ImageIcon;

/**
 * Action for clearing graph (ie: remove object and objects content)
 * 
 */
public class ClearGraphAction extends EditorAction {
    /**
     * icon for clearing
     */
    protected static final ImageIcon clearSmallIcon = new ImageIcon(TallaTecEditor.class
            .getResource("resources/new.gif"));

    /**
     * Command key the menu and toolbar use to identify this action.
     */
    private static final String ACTION_COMMAND_KEY_GRAPH_CLEAR = "copy-clear";
    private static final String NAME_GRAPH_CLEAR = "Clear";
    private static final String SHORT_DESCRIPTION_GRAPH_CLEAR = "Clear graph";
    private static final String LONG_DESCRIPTION_GRAPH_CLEAR = "Clears all graph in deleting vertices and edges";
    private static final int MNEMONIC_KEY_GRAPH_CLEAR = KeyEvent.VK_C;

    /**
     * Constructs an <code>ClearGraphAction</code> without attached editor.
     */
    public ClearGraphAction() {
        // A null editor is passed on to EditorAction; updateState and actionPerformed then work
        // with whatever getEditor returns.
        this(null);
    }

    /**
     * Constructs an <code>ClearGraphAction</code> for the specified editor.
     */
    public ClearGraphAction(TallaTecEditor attached_ed) {
        super(attached_ed);
        putValue(NAME, NAME_GRAPH_CLEAR);
        putValue(SMALL_ICON, clearSmallIcon);
        putValue(SHORT_DESCRIPTION, SHORT_DESCRIPTION_GRAPH_CLEAR);
        putValue(LONG_DESCRIPTION, LONG_DESCRIPTION_GRAPH_CLEAR);
        putValue(MNEMONIC_KEY, new Integer(MNEMONIC_KEY_GRAPH_CLEAR));
        putValue(ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_GRAPH_CLEAR);
    }

    /**
     * Updates the state of the <code>ClearGraphAction</code> depending on the availability of an
     * <code>TallaTecEditor</code>.
     */
    public void updateState() {
        TallaTecEditor editor = getEditor();
        // Clearing needs only an editor, not a selection, so the action is enabled whenever one is
        // available.
        boolean avail = editor != null;
        setEnabled(avail);
    }

    public void actionPerformed(ActionEvent event) {
        TallaTecEditor editor = getEditor();
        // With no editor there is nothing to clear.
        if (editor == null) {
            return;
        }
        editor.clear();
    }
}
