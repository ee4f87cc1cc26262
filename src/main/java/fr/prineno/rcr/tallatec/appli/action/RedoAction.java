/*
 * Redoes changes in the current editor. It finds the editor's undo manager through the same static
 * lookup UndoAction uses, and bases its enabled state on canRedo.
 */
package fr.prineno.rcr.tallatec.appli.action;

import fr.prineno.rcr.tallatec.editor.TallatecUndoManager;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

/**
 * Redoes the last undone change of the current editor, through its TallatecUndoManager.
 */
public class RedoAction extends EditorAction {
    private static final String ACTION_COMMAND_KEY_REDO = "redo-command";
    private static final String NAME_REDO = "Redo";
    private static final String SHORT_DESCRIPTION_REDO = "Redo";
    private static final String LONG_DESCRIPTION_REDO = "Redo the last undone change of the current graph.";
    private static final int MNEMONIC_KEY_REDO = KeyEvent.VK_R;

    public RedoAction() {
        super();
        putValue(NAME, NAME_REDO);
        putValue(SHORT_DESCRIPTION, SHORT_DESCRIPTION_REDO);
        putValue(LONG_DESCRIPTION, LONG_DESCRIPTION_REDO);
        putValue(MNEMONIC_KEY, new Integer(MNEMONIC_KEY_REDO));
        putValue(ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_REDO);
    }

    public void updateState() {
        TallatecUndoManager manager = UndoAction.getUndoManager(getEditor());
        setEnabled(manager != null && manager.canRedo());
    }

    public void actionPerformed(ActionEvent event) {
        TallatecUndoManager manager = UndoAction.getUndoManager(getEditor());
        // canRedo is checked again because the editor or its history may have changed since the
        // last updateState.
        if (manager != null && manager.canRedo())
            manager.redo();
        // Recomputes the enabled state right away, so the action turns off once nothing is left to
        // redo.
        updateState();
    }
}
