/*
 * Action that opens EditPropertiesDialog for the single object selected in the current edition,
 * passing the project, the object, the edition and the object's display text. It is enabled only
 * when exactly one object is selected.
 */
package fr.prineno.rcr.tallatec2.ui.action.edit;

import fr.prineno.rcr.tallatec2.ui.action.EditorAction;
import fr.prineno.rcr.tallatec2.ui.dialog.EditPropertiesDialog;
import fr.prineno.rcr.tallatec2.ui.edition.JGraphEdition;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.DisplayedObject;
import fr.prineno.rcr.tallatec2.ui.project.ITallatecProject;
import fr.prineno.rcr.tallatec2.ui.util.IconFactory;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.ImageIcon;

/**
 * Opens the properties dialog of the object selected in the current edition.
 */
public class EditPropertiesAction extends EditorAction {

	protected static final ImageIcon editPropertiesIcon = IconFactory.getImageIcon("properties.gif");

	private static final String ACTION_COMMAND_KEY_EDIT_PROPERTIES = "edit-properties-command";
	private static final String NAME_EDIT_PROPERTIES = "Properties...";
	private static final String SHORT_DESCRIPTION_EDIT_PROPERTIES = "Edit properties";
	private static final String LONG_DESCRIPTION_EDIT_PROPERTIES = "Edit the properties of the selected object.";
	private static final int MNEMONIC_KEY_EDIT_PROPERTIES = KeyEvent.VK_P;

	public EditPropertiesAction(ITallatecProject pEnv) {
		super(pEnv);
		putValue(NAME, NAME_EDIT_PROPERTIES);
		putValue(SMALL_ICON, editPropertiesIcon);
		putValue(SHORT_DESCRIPTION, SHORT_DESCRIPTION_EDIT_PROPERTIES);
		putValue(LONG_DESCRIPTION, LONG_DESCRIPTION_EDIT_PROPERTIES);
		putValue(MNEMONIC_KEY, new Integer(MNEMONIC_KEY_EDIT_PROPERTIES));
		putValue(ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_EDIT_PROPERTIES);
	}

	/** Enabled when one object is selected. */
	@Override
	public void updateState() {
		JGraphEdition edition = getEdition();
		setEnabled(edition != null && edition.getSelectionCount() == 1);
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		JGraphEdition edition = getEdition();
		if (edition == null) {
			return;
		}
		// getSelectedObject can still return null here, for example when the action is fired after
		// the selection changed, and that case returns quietly.
		DisplayedObject object = edition.getSelectedObject();
		if (object == null) {
			return;
		}
		// The text shown comes from the object's displayText for this project; the meaning of the
		// final true flag belongs to EditPropertiesDialog.
		EditPropertiesDialog dialog = new EditPropertiesDialog(pEnv, object, edition,
				object.displayText(pEnv), true);
		// Nothing is refreshed here after the dialog, so any redraw is left to the dialog or the
		// edition.
		dialog.setVisible(true);
	}
}
