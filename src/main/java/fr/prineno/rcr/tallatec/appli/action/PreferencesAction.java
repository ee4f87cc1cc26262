/*
 * Lets the user edit the application profiles in a dialog, then writes them back. The dialog
 * receives the profiles held by ProfileHandler and is centred by EditorManager. Saving goes
 * through the same ProfileHandler.
 */
package fr.prineno.rcr.tallatec.appli.action;

import fr.prineno.rcr.tallatec.ProfileHandler;
import fr.prineno.rcr.tallatec.appli.EditorManager;
import fr.prineno.rcr.tallatec.appli.pref.PreferencesDialog;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

/**
 * Opens the preferences dialog on the loaded profiles, then saves the user profiles.
 */
public class PreferencesAction extends EditorAction {
    private static final String ACTION_COMMAND_KEY_PREFERENCES = "preferences-command";
    private static final String NAME_PREFERENCES = "Preferences...";
    private static final String SHORT_DESCRIPTION_PREFERENCES = "Preferences";
    private static final String LONG_DESCRIPTION_PREFERENCES = "Edit the options of the application.";
    private static final int MNEMONIC_KEY_PREFERENCES = KeyEvent.VK_P;

    public PreferencesAction() {
        super();
        putValue(NAME, NAME_PREFERENCES);
        putValue(SHORT_DESCRIPTION, SHORT_DESCRIPTION_PREFERENCES);
        putValue(LONG_DESCRIPTION, LONG_DESCRIPTION_PREFERENCES);
        putValue(MNEMONIC_KEY, new Integer(MNEMONIC_KEY_PREFERENCES));
        putValue(ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_PREFERENCES);
    }

    /**
     * Empty, so this action's enabled state is never changed by updates.
     */
    public void updateState() {
    }

    public void actionPerformed(ActionEvent event) {
        PreferencesDialog dialog = new PreferencesDialog(ProfileHandler.instance().getProfiles());
        EditorManager.instance().centerDialog(dialog);
        // Saving follows directly once setVisible returns. Nothing here checks how the dialog was
        // closed, so the profiles are saved in every case.
        dialog.setVisible(true);
        ProfileHandler.instance().save();
    }
}
