package fr.prineno.rcr.tallatec.kernel.action;

import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.kernel.ProjectEnvironment;
import fr.prineno.rcr.tallatec.kernel.dialog.EditPropertiesDialog;
import fr.prineno.rcr.tallatec2.ui.util.IconFactory;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.ImageIcon;

/**
 * Opens an EditPropertiesDialog on a graph object.
 * It can be accessed by this way :
 * JMenuItem menuItem = new JMenuItem(EditCGObjectPropertyAction);
 */
public class EditCGObjectPropertyAction extends TallatecAction
{
	/**
	 * Icon image associated to edit properties action
	 */
	public static final ImageIcon editPropertiesIcon = IconFactory.getImageIcon("properties.gif");
	/**
	 * Command string carried by the ActionEvent when this action fires.
	 */
	private static final String ACTION_COMMAND_KEY_EDIT_PROPERTIES = "edit-properties";
	/**
	 * edit properties action name
	 */
	private static final String NAME_EDIT_PROPERTIES = "Properties...";
	/**
	 *  short description of edit properties action
	 */
	private static final String SHORT_DESCRIPTION_EDIT_PROPERTIES = "Edit properties for selected graph object.";
	/**
	 * long description of edit properties action
	 */
	private static final String LONG_DESCRIPTION_EDIT_PROPERTIES = "Edit properties for selected graph object.";
	private static final int MNEMONIC_KEY_EDIT_PROPERTIES = KeyEvent.VK_P;
	ProjectEnvironment pEnv;
	CGObject cog;

    /**
     * Creates a new EditCGObjectPropertyAction action.<BR>
     * It has to be specified at creation time : <BR>
     * the object on which properties are browsed<BR>
     * @param pEnv the corresponding project environment
     * @param cog the object whose properties are edited
	 */
	public EditCGObjectPropertyAction(ProjectEnvironment pEnv, CGObject cog)
	{
		this.pEnv = pEnv;
		this.cog = cog;
		putValue(NAME,NAME_EDIT_PROPERTIES);
		putValue(SMALL_ICON,IconFactory.getImageIcon("properties.gif"));
		putValue(SHORT_DESCRIPTION,SHORT_DESCRIPTION_EDIT_PROPERTIES);
		putValue(LONG_DESCRIPTION,LONG_DESCRIPTION_EDIT_PROPERTIES);
		// MNEMONIC_KEY expects an Integer key code, here VK_P.
		putValue(MNEMONIC_KEY,Integer.valueOf(MNEMONIC_KEY_EDIT_PROPERTIES));
		putValue(ACTION_COMMAND_KEY,ACTION_COMMAND_KEY_EDIT_PROPERTIES);
	}

    public void updateState()
	{
		// Enabled only when both the environment and the edited object were given at construction.
		boolean state = ((pEnv != null) && (cog != null));
		setEnabled(state);
	}

	public void actionPerformed(ActionEvent evt)
	{
		// A new dialog is built on every invocation; none is kept between calls.
		EditPropertiesDialog dlg = new EditPropertiesDialog(pEnv,cog,null, "Object properties", true);

		dlg.setVisible(true);
	}

} // EditCGObjectPropertyAction
