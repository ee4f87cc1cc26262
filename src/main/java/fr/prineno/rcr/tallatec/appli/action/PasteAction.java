package fr.prineno.rcr.tallatec.appli.action;

import fr.prineno.rcr.tallatec.TallaTecEditor;
import fr.prineno.rcr.tallatec.appli.EditorManager;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.TransferHandler;

/**
 * Pastes what Copy or Cut put aside into the current editor, through the editor's TransferHandler.
 */
public class PasteAction extends EditorAction {
    private static final String ACTION_COMMAND_KEY_PASTE = "paste-command";
    private static final String NAME_PASTE = "Paste";
    private static final String SHORT_DESCRIPTION_PASTE = "Paste";
    private static final String LONG_DESCRIPTION_PASTE = "Paste the copied or cut objects into the current graph.";
    private static final int MNEMONIC_KEY_PASTE = KeyEvent.VK_P;

    /** true once something was copied or cut */
    private static boolean paste = false;

    public PasteAction() {
        super();
        putValue(NAME, NAME_PASTE);
        putValue(SHORT_DESCRIPTION, SHORT_DESCRIPTION_PASTE);
        putValue(LONG_DESCRIPTION, LONG_DESCRIPTION_PASTE);
        putValue(MNEMONIC_KEY, new Integer(MNEMONIC_KEY_PASTE));
        putValue(ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_PASTE);
    }

    /** the actions of the editors are told, so that Paste is enabled at once */
    public static void setPaste(boolean available) {
        paste = available;
        EditorManager.instance().getEditorPane().update();
    }

    public void updateState() {
        setEnabled(getEditor() != null && paste);
    }

    public void actionPerformed(ActionEvent event) {
        TallaTecEditor editor = getEditor();
        if (editor == null)
            return;
        TransferHandler.getPasteAction().actionPerformed(
                new ActionEvent(editor.getComponent(), ActionEvent.ACTION_PERFORMED, "paste"));
    }
}
