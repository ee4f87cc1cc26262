/*
 * Toggles the bottom message panel through the EditorManager singleton. Each call asks whether the
 * panel is expanded and collapses it if so, or expands it otherwise. The state is read at each
 * call, so the toggle also follows changes made elsewhere. updateState is empty, so the action's
 * enabled state is never changed by this class.
 */
package fr.prineno.rcr.tallatec.appli.action;

import fr.prineno.rcr.tallatec.appli.EditorManager;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

/**
 * Shows or hides the bottom panel of the results and errors.
 */
public class ViewMessagePanelAction extends EditorAction {
    private static final String ACTION_COMMAND_KEY_VIEW = "view-messages-command";
    private static final String NAME_VIEW = "Message panel";
    private static final String SHORT_DESCRIPTION_VIEW = "Show/Hide messages";
    private static final String LONG_DESCRIPTION_VIEW = "Show or hide the panel of the results and errors.";
    private static final int MNEMONIC_KEY_VIEW = KeyEvent.VK_M;

    public ViewMessagePanelAction() {
        super();
        putValue(NAME, NAME_VIEW);
        putValue(SHORT_DESCRIPTION, SHORT_DESCRIPTION_VIEW);
        putValue(LONG_DESCRIPTION, LONG_DESCRIPTION_VIEW);
        putValue(MNEMONIC_KEY, new Integer(MNEMONIC_KEY_VIEW));
        putValue(ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_VIEW);
    }

    public void updateState() {
    }

    public void actionPerformed(ActionEvent event) {
        // The decision is taken on the panel's current state, not on a flag kept by this action.
        if (EditorManager.instance().isMessagePanelExpanded())
            EditorManager.instance().collapseMessagePanel();
        else
            EditorManager.instance().expandMessagePanel();
    }
}
