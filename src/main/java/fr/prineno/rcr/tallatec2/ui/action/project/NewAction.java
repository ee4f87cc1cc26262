package fr.prineno.rcr.tallatec2.ui.action.project;

import fr.prineno.rcr.tallatec2.kernel.io.CogxmlWriter;
import fr.prineno.rcr.tallatec2.ui.project.ITallatecProject;
import fr.prineno.rcr.tallatec2.ui.util.IconFactory;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.ByteArrayInputStream;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

import org.xml.sax.InputSource;

/**
 * Starts a new project: the minimal vocabulary (top concept type, link relation type, nesting
 * type) and an empty fact graph, loaded as a document would be. The project open before is
 * closed first, with the offer to save it.
 */
public class NewAction extends ProjectAction {

	protected static final ImageIcon newIcon = IconFactory.getImageIcon("new.gif");

	private static final String ACTION_COMMAND_KEY_NEW = "new-command";
	private static final String NAME_NEW = "New project";
	private static final String SHORT_DESCRIPTION_NEW = "New project";
	private static final String LONG_DESCRIPTION_NEW = "Create a new project with an empty vocabulary and an empty fact.";
	private static final int MNEMONIC_KEY_NEW = KeyEvent.VK_N;

	public NewAction(ITallatecProject pm) {
		super(pm);
		putValue(NAME, NAME_NEW);
		putValue(SMALL_ICON, newIcon);
		putValue(SHORT_DESCRIPTION, SHORT_DESCRIPTION_NEW);
		putValue(LONG_DESCRIPTION, LONG_DESCRIPTION_NEW);
		putValue(MNEMONIC_KEY, new Integer(MNEMONIC_KEY_NEW));
		putValue(ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_NEW);
		putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_N, ActionEvent.CTRL_MASK));
	}

	@Override
	public void updateState() {
		setEnabled(true);
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		// Cancelling the offer to save keeps the open project.
		if (!pm.closeProject()) {
			return;
		}
		try {
			byte[] data = CogxmlWriter.writeNew(pm.getLanguage(), true);
			pm.load(new InputSource(new ByteArrayInputStream(data)));
			pm.setCurrentFile(null);
			pm.getFrame().setTitle("TallaTec 1.1b - New project");
			pm.updateProjectViews();
			pm.updateTypeViews();
			pm.control(true);
			pm.updateActions();
		} catch (Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(pm.getFrame(), e, "unable to create new project", JOptionPane.ERROR_MESSAGE);
		}
	}
}
