/*
 * Saves the vocabulary and graph set as COGXML, either to the files EditorManager already knows
 * (Save) or to a file picked in a chooser (Save as). actionPerformed picks the target files,
 * forces the .cogxml suffix, controls the vocabulary, refreshes the graph, prototype and pattern
 * sets, cleans undefined types and then writes. A single target gets everything through saveAll,
 * while two distinct files get the vocabulary and the graph set separately. The static
 * directoryPath carries the last save folder across all instances, so the next chooser opens
 * there.
 */
package fr.prineno.rcr.tallatec.appli.action;

import fr.prineno.rcr.tallatec.TallaTecEditor;
import fr.prineno.rcr.tallatec.appli.EditorManager;
import fr.prineno.rcr.tallatec.appli.SuffixFileFilter;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public class SaveAction extends EditorAction {
	// image icon for the save action
	protected static final ImageIcon saveIcon =
			new ImageIcon(TallaTecEditor.class.getResource("resources/save.gif"));
	// image icon for the save as action
	protected static final ImageIcon saveasIcon =
			new ImageIcon(TallaTecEditor.class.getResource("resources/saveas.gif"));

	private static final String ACTION_COMMAND_KEY_SAVE_GRAPH = "save-graph-command";
	private static final String NAME_SAVE_GRAPH =  "Save";
	private static final String NAME_SAVEAS_GRAPH =  "Save as...";
	private static final String SHORT_DESCRIPTION_SAVE_GRAPH = "Save current project";
	private static final String LONG_DESCRIPTION_SAVE_GRAPH = "Save graphs in COGXML file format.";
	private static final int MNEMONIC_KEY_SAVE_GRAPH =  KeyEvent.VK_S;


	/**
	 * Shared by every SaveAction and null until the first successful save; it is set only after
	 * writing succeeds.
	 */
	private static String directoryPath = null;
	/**
	 * When true the known files are ignored and the chooser is always shown.
	 */
	private boolean forceSaveAs=false;

	public static class SaveAsFileChooser extends JFileChooser {
		public SaveAsFileChooser(String currentDirectoryPath) {
			super(currentDirectoryPath);
			String[] cogxmlExtensions = new String[] { "cogxml" };
			String[] bcsBcgExtensions = new String[] { "bcs", "bcg" };
			String[] cgifExtensions = new String[] { "cgif" };
			// Only the COGXML filter is registered with the chooser.
			addChoosableFileFilter(new SuffixFileFilter(cogxmlExtensions, "CoGiTanT file format (*.cogxml)"));
			recursivelySetFonts(this, new Font("SansSerif", Font.PLAIN, 11));
		}

		public void approveSelection() {
			File file = getSelectedFile();
			// The suffix is added before the existence check so the overwrite prompt tests the
			// file that will really be written. For example, "graphs" is checked as
			// "graphs.cogxml". Only this local copy changes; the chooser's selected file keeps the
			// name as typed.
			if (!file.getName().toLowerCase().endsWith(".cogxml")) {
				file = new java.io.File(file.getPath() + ".cogxml");
			}
			if (file.exists()) {
				int overwrite = JOptionPane.showConfirmDialog(this, "File "
																+ file.getPath() + " already exists.\n\n"
																+ "Replace it?", "Save As", JOptionPane.OK_CANCEL_OPTION);
				// Only OK approves the selection; Cancel or closing the confirm dialog aborts.
				if (overwrite != JOptionPane.OK_OPTION) {
					return;
				}
			}
			super.approveSelection();
		}

		/**
		 * Walks the whole component tree so nested chooser widgets get the same font, not only the
		 * top container.
		 */
		public void recursivelySetFonts(Component comp, Font font) {
			comp.setFont(font);
			if (comp instanceof Container) {
				Container cont = (Container) comp;
				int count = cont.getComponentCount();
				for (int j = 0; j < count; j++) {
					recursivelySetFonts(cont.getComponent(j), font);
				}
			}
		}
	}

	public SaveAction(boolean forceSaveAs) {
		// init the save action
		this.forceSaveAs=forceSaveAs;
		// The flag picks only the icon and label; both variants share the same descriptions,
		// mnemonic and command key.
		if (forceSaveAs) {
			putValue(Action.SMALL_ICON, saveasIcon);
			putValue(Action.NAME, NAME_SAVEAS_GRAPH);
		}
		else {
			putValue(Action.SMALL_ICON, saveIcon);
			putValue(Action.NAME, NAME_SAVE_GRAPH);
		}
		putValue(Action.SHORT_DESCRIPTION, SHORT_DESCRIPTION_SAVE_GRAPH);
		putValue(Action.LONG_DESCRIPTION, LONG_DESCRIPTION_SAVE_GRAPH);
		putValue(Action.MNEMONIC_KEY, new Integer(MNEMONIC_KEY_SAVE_GRAPH));
		putValue(Action.ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_SAVE_GRAPH);
	}


	/**
	* If the vocabulary is loaded, the Save action is enabled.
	*/
	public void updateState() {
		setEnabled((EditorManager.instance().getVocabulary() != null));
	}



	public void actionPerformed(ActionEvent e) {
		// the default files which should be overwritten
		File file = null, file2 = null;
		// Plain Save starts from the known files. If there is no known vocabulary file, it falls
		// through to the chooser just like Save as.
		if (!forceSaveAs) {
			// vocabulary file and graph file
			file = EditorManager.instance().getVocabularyFile();
			file2 = EditorManager.instance().getGraphSetFile();
		}
		// occurs when the "save as" button is pressed
		if (file == null) {
			// Cancelling the dialog leaves file null, which ends the method just below.
			SaveAsFileChooser cfc = new SaveAsFileChooser(directoryPath);
			if (cfc.showSaveDialog(EditorManager.instance().getFrame()) == JFileChooser.APPROVE_OPTION)
				file = cfc.getSelectedFile();

			// because the user can have deleted the usual extension
		}

		// cancel of the choosing dialog
		if (file == null) return;

		// The suffix is appended again here because the chooser's approveSelection adds it only to
		// its own local copy.
		if (!file.getName().toLowerCase().endsWith(".cogxml"))
			file = new java.io.File(file.getPath() + ".cogxml");

		// A known graph set file is given the same suffix so it can be compared with file by
		// absolute path.
		if (file2!=null && !file2.getName().toLowerCase().endsWith(".cogxml"))
			file2 = new java.io.File(file2.getPath() + ".cogxml");

		// The steps run in order: control, refresh sets, clean types, then write. The first
		// exception from any step skips the rest, and the directory is not remembered.
		try {
			// control the vocabulary
			EditorManager.instance().controlVocabulary();

			// update graph set
			EditorManager.instance().updateGraphSet2();
			EditorManager.instance().updateProtoSet2();
			EditorManager.instance().updatePatternSet2();

			// clean types
			EditorManager.instance().cleanUndefTypes();

			// write...
			if (file2==null || file.getAbsolutePath().equals(file2.getAbsolutePath()))
				EditorManager.instance().saveAll(file, forceSaveAs);
			else {
				// Reached only when the graph set file differs from the vocabulary file, which
				// happens only in plain Save with two known files.
				EditorManager.instance().saveVocabulary(file);
				EditorManager.instance().saveGraphSet(file2);
			}

			// Remembered only after a successful write, so the next chooser opens in this folder.
			directoryPath = file.getParentFile().getPath();
		}
		catch (Exception e1) {
                    // The failure is printed and also shown to the user as the exception text.
                    e1.printStackTrace(); 
			JOptionPane.showMessageDialog(
					EditorManager.instance().getFrame(),
					e1,
					"unable to save file",
					JOptionPane.ERROR_MESSAGE);
		}
	}
}
