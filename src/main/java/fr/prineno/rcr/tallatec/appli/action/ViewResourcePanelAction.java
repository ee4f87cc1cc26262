/*
 * Toggles the side panel of the vocabulary and graphs through the EditorManager singleton. Each
 * call reads whether the panel is expanded, then collapses or expands it. Since the state is asked
 * for every time, a change made elsewhere is still followed. updateState is empty, so this class
 * never disables the action.
 */
package fr.prineno.rcr.tallatec.appli.action;

import fr.prineno.rcr.tallatec.appli.EditorManager;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

/**
 * Shows or hides the side panel of the resources (vocabulary and graphs).
 */
public class ViewResourcePanelAction extends EditorAction {
    private static final String ACTION_COMMAND_KEY_VIEW = "view-resources-command";
    private static final String NAME_VIEW = "Resource panel";
    private static final String SHORT_DESCRIPTION_VIEW = "Show/Hide resources";
    private static final String LONG_DESCRIPTION_VIEW = "Show or hide the panel of the vocabulary and the graphs.";
    private static final int MNEMONIC_KEY_VIEW = KeyEvent.VK_R;

    public ViewResourcePanelAction() {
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
        // No state is kept here: the current panel state alone decides which way the toggle goes.
        if (EditorManager.instance().isResourcePanelExpanded())
            EditorManager.instance().collapseResourcePanel();
        else
            EditorManager.instance().expandResourcePanel();
    }
}
