/*
 * Opens a properties dialog for the project and holds one graph object given at construction. The
 * stored object only affects enabling: updateState enables the action when both the project and
 * the object are non-null. actionPerformed builds an EditPropertiesDialog from the project alone
 * and shows it.
 */
package fr.prineno.rcr.tallatec2.ui.action.project;

import fr.prineno.rcr.tallatec2.kernel.model.CgObject;
import fr.prineno.rcr.tallatec2.ui.dialog.EditPropertiesDialog;
import fr.prineno.rcr.tallatec2.ui.project.ITallatecProject;
import fr.prineno.rcr.tallatec2.ui.util.IconFactory;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.ImageIcon;

/**
 * Edit the properties of a graph object.
 * 
 */
public class EditCGObjectPropertyAction extends ProjectAction {
	
	// Action definition
    public static final ImageIcon editPropertiesIcon = IconFactory
			.getImageIcon("properties.gif");

    private static final String ACTION_COMMAND_KEY_EDIT_PROPERTIES = "edit-properties";
	private static final String NAME_EDIT_PROPERTIES = "Properties...";
	private static final String SHORT_DESCRIPTION_EDIT_PROPERTIES = "Edit properties for selected graph object.";
	private static final String LONG_DESCRIPTION_EDIT_PROPERTIES = "Edit properties for selected graph object.";
	private static final int MNEMONIC_KEY_EDIT_PROPERTIES = KeyEvent.VK_P;

	/**
	 * Set once by the constructor and may be null; a null value leaves the action disabled once
	 * updateState runs.
	 */
	CgObject cog;

	// Constructor
	public EditCGObjectPropertyAction(ITallatecProject pEnv, CgObject cog) {
		super(pEnv);

		this.cog = cog;
		 
		putValue(Action.NAME, NAME_EDIT_PROPERTIES);
		putValue(Action.SMALL_ICON, IconFactory
			.getImageIcon("properties.gif"));
		putValue(Action.SHORT_DESCRIPTION, SHORT_DESCRIPTION_EDIT_PROPERTIES);
		putValue(Action.LONG_DESCRIPTION, LONG_DESCRIPTION_EDIT_PROPERTIES);
		putValue(Action.MNEMONIC_KEY, new Integer(MNEMONIC_KEY_EDIT_PROPERTIES));
		putValue(Action.ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_EDIT_PROPERTIES);
		
		
		
	}

	
	// Methods
	public void updateState() {
		// Both references are checked, so a null project disables the action even when an object
		// was given.
		this.setEnabled(this.pm != null && this.cog != null );
	}

	
	public void actionPerformed(ActionEvent evt) {
		// A new dialog is built each time the action fires, and it is shown without being centered
		// first, unlike the import dialogs.
		EditPropertiesDialog dlg = new EditPropertiesDialog(this.pm);
		dlg.setVisible(true);
	}

}
