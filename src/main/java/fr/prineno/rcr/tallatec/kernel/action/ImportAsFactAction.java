package fr.prineno.rcr.tallatec.kernel.action;

import fr.prineno.rcr.tallatec.kernel.ProjectEnvironment;
import fr.prineno.rcr.tallatec.kernel.dialog.ImportAsFactDialog;
import fr.prineno.rcr.tallatec.kernel.edition.GraphEdition;
import fr.prineno.rcr.tallatec.util.TallatecUtils;
import fr.prineno.rcr.tallatec2.ui.util.IconFactory;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.ImageIcon;

/**
 * Opens an ImportAsFactDialog to copy the current graph
 * in the project as a new fact.
 * It can be accessed by this way :
 * JMenuItem menuItem = new JMenuItem(importAsFact);
 */
public class ImportAsFactAction extends ProjectAction
{
	/**
	 * Icon image associated to import as fact action
	 */
	protected static final ImageIcon fileIcon = IconFactory.getImageIcon("file.gif");
	/**
	 * string corresponding to import as fact action command
	 */
	private static final String ACTION_COMMAND_KEY_ASFACT = "import-asfact-command";
	/**
	 *  import as fact action name
	 */
	private static final String NAME_ASFACT = "Copy as new fact";
	/**
	 * short description of import as fact action
	 */
	private static final String SHORT_DESCRIPTION_ASFACT = "Copy in project as new fact";
	/**
	 * long description of import as fact action
	 */
	private static final String LONG_DESCRIPTION_ASFACT = "Make a copy of the current graph and place it in project as new fact";
	/**
	 * mnemonic key associated to import as fact action
	 */
	private static final int MNEMONIC_KEY_ASFACT = KeyEvent.VK_F;
	/**
	 * edition handler of the current graph to copy
	 */
	private GraphEdition edition;

    /**
     * Creates a new ImportAsFactAction.
	 * @param pEnv the corresponding project environment
	 * @param edition the edition handler of the current graph to copy
     */
	public ImportAsFactAction(ProjectEnvironment pEnv,GraphEdition edition)
	{
		super(pEnv);
		// The handler is fixed at construction, so the dialog copies this graph, not whichever one
		// is being edited when the action fires.
		this.edition = edition;
		putValue(NAME, NAME_ASFACT);
        putValue(SMALL_ICON, fileIcon);
		putValue(SHORT_DESCRIPTION, SHORT_DESCRIPTION_ASFACT);
		putValue(LONG_DESCRIPTION, LONG_DESCRIPTION_ASFACT);
		putValue(MNEMONIC_KEY, new Integer(MNEMONIC_KEY_ASFACT));
		putValue(ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_ASFACT);
	}

	/**
	 * Left empty: the enabled state is never changed by project updates.
	 */
	public void updateState()
	{
	}

	public void actionPerformed(ActionEvent evt)
	{
		ImportAsFactDialog dlg = new ImportAsFactDialog(pm,edition);
		// Centering must happen before setVisible, or the dialog first appears at its default
		// position.
		TallatecUtils.centerDialog(dlg);
		dlg.setVisible(true);
	}
}
