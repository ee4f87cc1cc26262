/*
 * Saves the project, either to its current file or to a file picked in a chooser limited to
 * .cogxml files. The chooser is used when saveAs is set or when the project has no file yet. A
 * chosen name without a dot gets ".cogxml" appended, and an existing file is only replaced after a
 * Yes. A failed save is printed and reported in an error dialog, and the project's actions are
 * refreshed in either case. The constructor flag also selects the labels, the icon, the mnemonic
 * and, for plain Save only, the Ctrl+S accelerator.
 */
package fr.prineno.rcr.tallatec2.ui.action.project;

import fr.prineno.rcr.tallatec2.ui.project.ITallatecProject;
import fr.prineno.rcr.tallatec2.ui.util.IconFactory;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Saves the project as CoGXML: in its file, or in one chosen in a dialog for "Save as" or when
 * the project has no file yet.
 */
public class SaveProjectAction extends ProjectAction {

	/**
	 * Set once in the constructor; it decides both how the action looks and whether the chooser is
	 * always shown.
	 */
	protected boolean saveAs;

	public SaveProjectAction(ITallatecProject pm, boolean saveAs) {
		super(pm);
		this.saveAs = saveAs;
		if (saveAs) {
			putValue(NAME, "Save project as...");
			putValue(SMALL_ICON, IconFactory.getImageIcon("saveas.gif"));
			putValue(SHORT_DESCRIPTION, "Save project as");
			putValue(LONG_DESCRIPTION, "Save the project in a new COGXML file.");
			putValue(MNEMONIC_KEY, new Integer(KeyEvent.VK_A));
			putValue(ACTION_COMMAND_KEY, "save-as-command");
		} else {
			putValue(NAME, "Save project");
			putValue(SMALL_ICON, IconFactory.getImageIcon("save.gif"));
			putValue(SHORT_DESCRIPTION, "Save project");
			putValue(LONG_DESCRIPTION, "Save graphs in COGXML file format.");
			putValue(MNEMONIC_KEY, new Integer(KeyEvent.VK_S));
			putValue(ACTION_COMMAND_KEY, "save-command");
			putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_S, ActionEvent.CTRL_MASK));
		}
	}

	/** Enabled while a project is open. */
	@Override
	public void updateState() {
		setEnabled(pm.getVocabulary() != null);
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		// Without a vocabulary there is no project to save, so a call made while the action is
		// disabled does nothing.
		if (pm.getVocabulary() == null) {
			return;
		}
		File file = pm.getCurrentFile();
		if (saveAs || file == null) {
			// The chooser starts from the current file's location, or from the default directory
			// when the file is null.
			JFileChooser chooser = new JFileChooser(file);
			chooser.setFileFilter(new FileNameExtensionFilter("CoGXML project (*.cogxml)", "cogxml"));
			if (chooser.showSaveDialog(pm.getFrame()) != JFileChooser.APPROVE_OPTION) {
				return;
			}
			file = chooser.getSelectedFile();
			// For example, "graphs" becomes "graphs.cogxml", but "graphs.xml" keeps its name,
			// because any dot counts as an extension.
			if (file.getName().indexOf('.') < 0) {
				file = new File(file.getPath() + ".cogxml");
			}
			// The existence check comes after the extension is added, so it tests the name that
			// will really be written.
			if (file.exists() && JOptionPane.showConfirmDialog(pm.getFrame(), file.getName() + " exists. Replace it ?",
					"Save project", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
				return;
			}
		}
		try {
			pm.save(file);
		} catch (Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(pm.getFrame(), e, "unable to save " + file.getName(), JOptionPane.ERROR_MESSAGE);
		}
		// This runs after both success and failure, so the enabled states reflect the project
		// after the attempt.
		pm.updateActions();
	}
}
