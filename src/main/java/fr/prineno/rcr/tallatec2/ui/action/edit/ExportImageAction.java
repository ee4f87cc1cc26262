/*
 * Action that asks for a target file in a save dialog and writes the current edition either as a
 * PNG or JPEG image or as a GraphViz .dot file. actionPerformed picks the file and completes its
 * extension, then export chooses the format from that extension alone. An IOException from export
 * is shown in an error dialog. export is public, so it can also be called directly with any
 * edition and file.
 */
package fr.prineno.rcr.tallatec2.ui.action.edit;

import fr.prineno.rcr.tallatec2.ui.action.EditorAction;
import fr.prineno.rcr.tallatec2.ui.edition.ConceptTypeEdition;
import fr.prineno.rcr.tallatec2.ui.edition.JGraphEdition;
import fr.prineno.rcr.tallatec2.ui.edition.NestingTypeEdition;
import fr.prineno.rcr.tallatec2.ui.edition.RelationTypeEdition;
import fr.prineno.rcr.tallatec2.ui.edition.TallatecJGraph;
import fr.prineno.rcr.tallatec2.ui.export.GraphVizEncoder;
import fr.prineno.rcr.tallatec2.ui.project.ITallatecProject;
import fr.prineno.rcr.tallatec2.ui.util.IconFactory;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Exports the current edition as an image (PNG or JPEG) or as a GraphViz file (.dot).
 */
public class ExportImageAction extends EditorAction {

	protected static final ImageIcon exportIcon = IconFactory.getImageIcon("camera.gif");

	private static final String ACTION_COMMAND_KEY_EXPORT = "export-image-command";
	private static final String NAME_EXPORT = "Export image...";
	private static final String SHORT_DESCRIPTION_EXPORT = "Export image";
	private static final String LONG_DESCRIPTION_EXPORT = "Export the current graph as a PNG or JPEG image or as a GraphViz file.";
	private static final int MNEMONIC_KEY_EXPORT = KeyEvent.VK_E;

	public ExportImageAction(ITallatecProject pEnv) {
		super(pEnv);
		putValue(NAME, NAME_EXPORT);
		putValue(SMALL_ICON, exportIcon);
		putValue(SHORT_DESCRIPTION, SHORT_DESCRIPTION_EXPORT);
		putValue(LONG_DESCRIPTION, LONG_DESCRIPTION_EXPORT);
		putValue(MNEMONIC_KEY, new Integer(MNEMONIC_KEY_EXPORT));
		putValue(ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_EXPORT);
	}

	@Override
	public void updateState() {
		setEnabled(getEdition() != null);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		JGraphEdition edition = getEdition();
		if (edition == null) {
			return;
		}
		JFileChooser chooser = new JFileChooser();
		// The PNG filter is kept in a variable so it can become the default filter below.
		FileNameExtensionFilter png = new FileNameExtensionFilter("PNG image (*.png)", "png");
		chooser.addChoosableFileFilter(png);
		chooser.addChoosableFileFilter(new FileNameExtensionFilter("JPEG image (*.jpg)", "jpg", "jpeg"));
		chooser.addChoosableFileFilter(new FileNameExtensionFilter("GraphViz file (*.dot)", "dot"));
		chooser.setFileFilter(png);
		if (chooser.showSaveDialog(pEnv.getFrame()) != JFileChooser.APPROVE_OPTION) {
			return;
		}
		File file = chooser.getSelectedFile();
		// The name is lower-cased so the extension checks ignore case; for example, Graph.PNG
		// matches .png.
		String name = file.getName().toLowerCase();
		// A name without a known extension takes the one of the chosen filter.
		if (!name.endsWith(".png") && !name.endsWith(".jpg") && !name.endsWith(".jpeg") && !name.endsWith(".dot")) {
			Object filter = chooser.getFileFilter();
			// The first extension of the chosen filter is appended; for example, the name graph
			// with the JPEG filter gives graph.jpg. The accept-all filter is not a
			// FileNameExtensionFilter, so png is used with it.
			String ext = filter instanceof FileNameExtensionFilter ? ((FileNameExtensionFilter) filter).getExtensions()[0] : "png";
			file = new File(file.getPath() + "." + ext);
			name = file.getName().toLowerCase();
		}
		try {
			// Only IOException is turned into an error dialog here.
			export(edition, file);
		} catch (IOException ex) {
			JOptionPane.showMessageDialog(pEnv.getFrame(), "Error: " + ex.getMessage(),
					"Error occurs during file export.", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Writes the edition into the file, in the format of its extension: hierarchies are drawn as
	 * directed acyclic graphs by GraphViz, the other graphs as not directed ones.
	 */
	public void export(JGraphEdition edition, File file) throws IOException {
		String name = file.getName().toLowerCase();
		if (name.endsWith(".dot")) {
			// The three hierarchy editions get the DAG layout, and every other edition gets
			// NOT_DIRECTED.
			int layout = (edition instanceof ConceptTypeEdition || edition instanceof RelationTypeEdition
					|| edition instanceof NestingTypeEdition) ? GraphVizEncoder.DAG : GraphVizEncoder.NOT_DIRECTED;
			// FileOutputStream replaces the content of an existing file.
			PrintStream out = new PrintStream(new FileOutputStream(file));
			// The encoder needs the edition's component to be a TallatecJGraph, and the cast
			// throws ClassCastException for any other component.
			new GraphVizEncoder(pEnv, layout).encode((TallatecJGraph) edition.getComponent(), out);
			out.close();
		} else if (!ImageIO.write(edition.getImage(), name.endsWith(".png") ? "png" : "jpeg", file)) {
			throw new IOException("no writer for " + file.getName());
		}
	}
}
