package fr.prineno.rcr.tallatec2.ui.action.project;

import fr.prineno.rcr.tallatec2.ui.project.ITallatecProject;
import fr.prineno.rcr.tallatec2.ui.util.ConfigHandler;
import fr.prineno.rcr.tallatec2.ui.util.IconFactory;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Opens a project saved as CoGXML: the file given at construction (an entry of the recent
 * projects), or one chosen in a dialog. The project open before is closed first, with the offer
 * to save it.
 */
public class OpenProjectAction extends ProjectAction {

	protected static final ImageIcon openIcon = IconFactory.getImageIcon("open.gif");

	private static final String ACTION_COMMAND_KEY_OPEN = "open-command";
	private static final String NAME_OPEN = "Open project...";
	private static final String SHORT_DESCRIPTION_OPEN = "Open project";
	private static final String LONG_DESCRIPTION_OPEN = "Open a project saved in COGXML file format.";
	private static final int MNEMONIC_KEY_OPEN = KeyEvent.VK_O;

	/** the last folder a project was chosen in */
	private static File lastDirectory = null;

	/** the file to open, or null to choose one */
	protected File file;

	public OpenProjectAction(ITallatecProject pm) {
		this(pm, null);
	}

	public OpenProjectAction(ITallatecProject pm, File file) {
		super(pm);
		this.file = file;
		if (file == null) {
			putValue(NAME, NAME_OPEN);
			putValue(SMALL_ICON, openIcon);
			putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_O, ActionEvent.CTRL_MASK));
		} else {
			putValue(NAME, file.getName());
		}
		putValue(SHORT_DESCRIPTION, file == null ? SHORT_DESCRIPTION_OPEN : file.getPath());
		putValue(LONG_DESCRIPTION, file == null ? LONG_DESCRIPTION_OPEN : "Open " + file.getPath());
		putValue(MNEMONIC_KEY, new Integer(MNEMONIC_KEY_OPEN));
		putValue(ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_OPEN);
	}

	@Override
	public void updateState() {
		setEnabled(true);
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		File toOpen = file;
		if (toOpen == null) {
			JFileChooser chooser = new JFileChooser(lastDirectory);
			chooser.setFileFilter(new FileNameExtensionFilter("CoGXML project (*.cogxml, *.xml)", "cogxml", "xml"));
			if (chooser.showOpenDialog(pm.getFrame()) != JFileChooser.APPROVE_OPTION) {
				return;
			}
			toOpen = chooser.getSelectedFile();
			lastDirectory = toOpen.getParentFile();
		}
		if (!pm.closeProject()) {
			return;
		}
		open(toOpen);
	}

	/**
	 * Loads the file as the project, and shows it.
	 * 
	 * @return true if it could be read
	 */
	public boolean open(File toOpen) {
		try {
			pm.load(toOpen);
		} catch (Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(pm.getFrame(), e, "unable to open " + toOpen.getName(),
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
		pm.setCurrentFile(toOpen);
		pm.getFrame().setTitle("TallaTec 1.1b - " + toOpen.getName());
		ConfigHandler.instance().declareRecentFile(toOpen);
		pm.updateProjectViews();
		pm.updateTypeViews();
		pm.updateActions();
		return true;
	}
}
