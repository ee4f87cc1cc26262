/*
 * Closes the current vocabulary and every open graph through EditorManager.closeAll. When the
 * project is dirty, it first asks whether to save. A yes answer runs a fresh SaveAction inline and
 * then closes; a no answer closes without saving; cancel, or dismissing the prompt, aborts. The
 * action is enabled while a vocabulary is loaded or the graph pane holds at least one tab.
 */
package fr.prineno.rcr.tallatec.appli.action;

import fr.prineno.rcr.tallatec.appli.EditorManager;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.JOptionPane;

public class CloseAllAction extends EditorAction {

    private static final String ACTION_COMMAND_KEY_CLOSEALL = "closeall-command";

    private static final String NAME_CLOSEALL = "Close all";

    private static final String SHORT_DESCRIPTION_CLOSEALL = "Close all";

    private static final String LONG_DESCRIPTION_CLOSEALL = "Close current vocabulary and opened graphs";

    private static final int MNEMONIC_KEY_CLOSEALL = KeyEvent.VK_C;

    /**
     * Constructs a <code>CloseAllAction</code>.
     */
    public CloseAllAction() {
        putValue(NAME, NAME_CLOSEALL);
        putValue(SHORT_DESCRIPTION, SHORT_DESCRIPTION_CLOSEALL);
        putValue(LONG_DESCRIPTION, LONG_DESCRIPTION_CLOSEALL);
        putValue(MNEMONIC_KEY, new Integer(MNEMONIC_KEY_CLOSEALL));
        putValue(ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_CLOSEALL);
    }

    /**
     * Executes the <code>CloseAllAction</code>.
     */
    public void actionPerformed(ActionEvent event) {

        if (EditorManager.instance().isDirty()) {
            // A three-way prompt whose returned code drives the switch below.
            int ret = JOptionPane.showConfirmDialog(EditorManager.instance().getFrame(),
                    "Current project is not saved.\n" + "Save it before closing ?", "Save current project",
                    JOptionPane.YES_NO_CANCEL_OPTION);

            switch (ret) {
            case JOptionPane.YES_OPTION:
                // save before closing
                SaveAction saveAction = new SaveAction(false);
                // SaveAction is called with a null event. closeAll follows once this call returns,
                // with no check of whether the project was saved.
                saveAction.actionPerformed(null);
                break;
            case JOptionPane.NO_OPTION:
                // do nothing
                break;
            // CANCEL_OPTION and CLOSED_OPTION (the dialog was dismissed) both land here and leave
            // everything open.
            default:
                return;
            }
        }
        EditorManager.instance().closeAll();
    }

    /**
     * Updates the enabled state of the <code>CloseAllAction</code> depending on the state of the current editor.
     */
    public void updateState() {
        // Either a loaded vocabulary or one open graph tab is enough to enable the action. With
        // neither, there is nothing to close.
        setEnabled(EditorManager.instance().getVocabulary() != null ||
                EditorManager.instance().getGraphPane().getTabCount()  != 0);
    }

}
