/*
 * Selects every object in the editor that EditorAction reports as current. The action stays
 * enabled only while such an editor exists.
 */
package fr.prineno.rcr.tallatec.appli.action;

import fr.prineno.rcr.tallatec.TallaTecEditor;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

/**
 * Selects every object of the current editor.
 */
public class SelectAllAction extends EditorAction {
    private static final String ACTION_COMMAND_KEY_SELECT_ALL = "select-all-command";
    private static final String NAME_SELECT_ALL = "Select all";
    private static final String SHORT_DESCRIPTION_SELECT_ALL = "Select all";
    private static final String LONG_DESCRIPTION_SELECT_ALL = "Select all the objects of the current graph.";
    private static final int MNEMONIC_KEY_SELECT_ALL = KeyEvent.VK_A;

    public SelectAllAction() {
        super();
        putValue(NAME, NAME_SELECT_ALL);
        putValue(SHORT_DESCRIPTION, SHORT_DESCRIPTION_SELECT_ALL);
        putValue(LONG_DESCRIPTION, LONG_DESCRIPTION_SELECT_ALL);
        putValue(MNEMONIC_KEY, new Integer(MNEMONIC_KEY_SELECT_ALL));
        putValue(ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_SELECT_ALL);
    }

    public void updateState() {
        setEnabled(getEditor() != null);
    }

    public void actionPerformed(ActionEvent event) {
        TallaTecEditor editor = getEditor();
        // The editor is looked up again and checked for null, since it may have changed since the
        // last updateState.
        if (editor != null)
            editor.select(editor.getAll());
    }
}
