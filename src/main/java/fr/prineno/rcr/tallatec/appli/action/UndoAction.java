/*
 * Undo works only on editors whose component is a TallatecJGraph, through that graph's undo
 * manager. updateState enables the action only when that manager reports something to undo.
 * actionPerformed undoes one step, then calls updateState so the action turns off once nothing is
 * left to undo.
 */
package fr.prineno.rcr.tallatec.appli.action;

import fr.prineno.rcr.tallatec.TallaTecEditor;
import fr.prineno.rcr.tallatec.editor.TallatecUndoManager;
import fr.prineno.rcr.tallatec.editor.TallatecJGraph;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

/**
 * Undoes the last change of the current editor, through its TallatecUndoManager.
 */
public class UndoAction extends EditorAction {
    private static final String ACTION_COMMAND_KEY_UNDO = "undo-command";
    private static final String NAME_UNDO = "Undo";
    private static final String SHORT_DESCRIPTION_UNDO = "Undo";
    private static final String LONG_DESCRIPTION_UNDO = "Undo the last change of the current graph.";
    private static final int MNEMONIC_KEY_UNDO = KeyEvent.VK_U;

    public UndoAction() {
        super();
        putValue(NAME, NAME_UNDO);
        putValue(SHORT_DESCRIPTION, SHORT_DESCRIPTION_UNDO);
        putValue(LONG_DESCRIPTION, LONG_DESCRIPTION_UNDO);
        putValue(MNEMONIC_KEY, new Integer(MNEMONIC_KEY_UNDO));
        putValue(ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_UNDO);
    }

    /** the undo manager of the current editor, or null */
    static TallatecUndoManager getUndoManager(TallaTecEditor editor) {
        // A missing editor, or one showing some other component, gives null, which callers treat
        // as nothing to undo.
        if (editor == null || !(editor.getComponent() instanceof TallatecJGraph))
            return null;
        return ((TallatecJGraph) editor.getComponent()).getUndoManager();
    }

    public void updateState() {
        TallatecUndoManager manager = getUndoManager(getEditor());
        setEnabled(manager != null && manager.canUndo());
    }

    public void actionPerformed(ActionEvent event) {
        TallatecUndoManager manager = getUndoManager(getEditor());
        // canUndo is tested again here because the action can still fire after the undo state has
        // changed since the last updateState.
        if (manager != null && manager.canUndo())
            manager.undo();
        // After an undo the manager may have nothing left to undo, so the enabled state is
        // recomputed right away.
        updateState();
    }
}
