package fr.prineno.rcr.tallatec.kernel.action;

import fr.prineno.rcr.tallatec.appli.pref.EditorPermissionsProperty;
import fr.prineno.rcr.tallatec.ProfileHandler;
import fr.prineno.rcr.tallatec.kernel.ProjectEnvironment;
import fr.prineno.rcr.tallatec.kernel.action.editor.SaveProjectAction;
import fr.prineno.rcr.tallatec.kernel.io.AnotherTallatecWriter;
import fr.prineno.rcr.tallatec2.ui.util.IconFactory;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

import org.xml.sax.InputSource;

/**
 * This class gather functionnalities to create new project.
 * It can be accessed by this way :
 * JMenuItem menuItem = new JMenuItem(newAction);
 */
public class NewAction extends TallatecAction
{
	/**
	 * string corresponding to new project action
	 */
	private static final String ACTION_COMMAND_KEY_NEW_PROJECT = "new-project-command";
	/**
	 * new project action name
	 */
	private static final String NAME_NEW_PROJECT = "New";
	/**
	 *  short description of new project action
	 */
	private static final String SHORT_DESCRIPTION_NEW_PROJECT = "Open new project";
	/**
	 * long description of new project action
     */
	private static final String LONG_DESCRIPTION_NEW_PROJECT = "Open new project including vocabulary and knowledge base";
	/**
	 *mnemonic key associated to new project action
	 */
	private static final int MNEMONIC_KEY_NEW_PROJECT = KeyEvent.VK_N;
	/**
	 * key Action id
	 */
	private static final int keyAction = KeyEvent.VK_N;
	/**
	 * key Modifier id
	 */
	private static final int keyModifier = KeyEvent.CTRL_MASK;
	private ProjectEnvironment pEnv;

    /**
     * Creates a new NewAction.
     * @param pEnv the corresponding project environment
     */
	public NewAction(ProjectEnvironment pEnv)
	{
		this.pEnv = pEnv;

		putValue(NAME, NAME_NEW_PROJECT);
		putValue(SMALL_ICON, IconFactory.getImageIcon("new.gif"));
		putValue(SHORT_DESCRIPTION, SHORT_DESCRIPTION_NEW_PROJECT);
		putValue(LONG_DESCRIPTION, LONG_DESCRIPTION_NEW_PROJECT);
		putValue(MNEMONIC_KEY, new Integer(MNEMONIC_KEY_NEW_PROJECT));
		putValue(ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_NEW_PROJECT);

		KeyStroke keyStroke = KeyStroke.getKeyStroke(keyAction,keyModifier);
		putValue(ACCELERATOR_KEY, keyStroke);
	}

	public void updateState()
	{
		EditorPermissionsProperty permProp =
			(EditorPermissionsProperty)ProfileHandler.instance().getProperty("permission","editors_permissions");
		// A missing permission property means no restriction; the action is disabled only when the
		// profile forbids changing the vocabulary.
		setEnabled((permProp == null) || permProp.allowChangeVocabulary());
	}

	/**
	 * Specified functionnality when action is performed
	 * @param event Action event
	 */
	public void actionPerformed(ActionEvent event)
	{
		// The save prompt is shown only while a project is open; otherwise the new project is
		// created at once.
		if (pEnv.isClosed() == false)
		{
			switch(JOptionPane.showConfirmDialog(pEnv.getFrame(),
							"Current project is not saved.\n" + "Save it before loading a new one ?",
							"Save current project",
							JOptionPane.YES_NO_CANCEL_OPTION)
						  )
			{
				case JOptionPane.YES_OPTION:
					// The save runs synchronously with a null event, and the project is closed
					// right after it.
					SaveProjectAction saveAction = new SaveProjectAction(pEnv,false);
					saveAction.actionPerformed(null);
					pEnv.closeProject(true);
					break;

				case JOptionPane.NO_OPTION:
					pEnv.closeProject(true);
					break;

				case JOptionPane.CANCEL_OPTION:
					return;

				// Closing the dialog without a choice returns CLOSED_OPTION, which is treated like
				// Cancel.
				default:
					return;
			}
		}

		try
		{
			// The new project is serialized to XML bytes in the environment's language and read
			// back through the same load path as a project file.
			byte data[] = AnotherTallatecWriter.writeNew(pEnv.getLanguage(),true);

			InputStream in = new ByteArrayInputStream(data);

			pEnv.load(new InputSource(in));

			// Views, type views and the title are refreshed only after load succeeds; an exception
			// skips all of them.
			pEnv.updateProjectViews();
			pEnv.control(true);
			pEnv.updateTypeViews();

			pEnv.getViewHandler().getFrame().setTitle("TallaTec 1.0 - New project");
		}
		catch (Exception e)
		{
			// Any failure is printed and shown in a dialog. By then an open project has already
			// been closed.
			e.printStackTrace();
			JOptionPane.showMessageDialog(pEnv.getFrame(),e,"unable to create new project",JOptionPane.ERROR_MESSAGE);
		}
	}
}
