/*
 * Replaces whatever project is open with an empty one. The empty document comes from the XML
 * writer as bytes and is read back through the XML reader, so the vocabulary, graph set with
 * rules, proto set, pattern set and individual set are built by the same reader calls used when a
 * file is opened. Each set's GRAPH_HIERARCHY is run before the set is handed to the editor
 * manager. The vocabulary is installed first, because every later set is created against it. The
 * action is enabled only when no editor permission profile exists or the profile allows vocabulary
 * changes.
 */
package fr.prineno.rcr.tallatec.appli.action;

import fr.prineno.rcr.tallatec.TallaTecEditor;
import fr.prineno.rcr.tallatec.ProfileHandler;
import fr.prineno.rcr.tallatec.appli.EditorManager;
import fr.prineno.rcr.tallatec.appli.pref.EditorPermissionsProperty;
import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.HierarchyProperty;
import fr.prineno.rcr.tallatec.xml.CoGXMLReader;
import fr.prineno.rcr.tallatec.xml.CoGXMLWriter;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

/**
 * This action creates a new document which content is empty graph, vocabulary
 * (and consequently knowledge base)
 * 
 */
public class NewAction extends EditorAction {

	/**
	 * Resolved relative to the TallaTecEditor class, so the image must sit in a resources folder
	 * beside that class.
	 */
	protected static final ImageIcon newIcon = new ImageIcon(TallaTecEditor.class
			.getResource("resources/new.gif"));

	private static final String ACTION_COMMAND_KEY_NEW_PROJECT = "new-project-command";

	private static final String NAME_NEW_PROJECT = "New";

	private static final String SHORT_DESCRIPTION_NEW_PROJECT = "Open new project";

	private static final String LONG_DESCRIPTION_NEW_PROJECT = "Open new project including vocabulary and knowledge base";

	private static final int MNEMONIC_KEY_NEW_PROJECT = KeyEvent.VK_N;

	/**
	 * build new action for creating a project
	 */
	public NewAction() {

		putValue(NAME, NAME_NEW_PROJECT);
		putValue(SMALL_ICON, newIcon);
		putValue(SHORT_DESCRIPTION, SHORT_DESCRIPTION_NEW_PROJECT);
		putValue(LONG_DESCRIPTION, LONG_DESCRIPTION_NEW_PROJECT);
		// Swing action values are objects, so the key code is boxed; it underlines N in menus.
		putValue(MNEMONIC_KEY, new Integer(MNEMONIC_KEY_NEW_PROJECT));
		// Add action command string to the action. It will be used by
		// menu items and buttons.
		putValue(ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_NEW_PROJECT);
	}

	public void updateState() {
		// A missing "editors_permissions" property means no restriction, so the action stays
		// enabled.
		EditorPermissionsProperty permProp = (EditorPermissionsProperty) ProfileHandler
				.instance().getProperty("permission",
						"editors_permissions");
		this.setEnabled(permProp == null
				|| permProp.allowChangeVocabulary());
	}

	/**
	 * Defines the behavior when the action is raised.
	 * 
	 * @param event
	 *            an action event
	 */
	public void actionPerformed(ActionEvent event) {
		// If current data are saved, the new project can be created.
		// Otherwise, it questions before.
		if (EditorManager.instance().isDirty()) {
			// Yes saves and then continues, No continues without saving, and Cancel or closing the
			// dialog falls to default and returns before anything is closed.
			switch (JOptionPane.showConfirmDialog(EditorManager.instance()
					.getFrame(),
					"Current project is not saved.\n"
							+ "Save it before creating a new one ?",
					"Save current project", JOptionPane.YES_NO_CANCEL_OPTION)) {
			case JOptionPane.YES_OPTION:
				SaveAction saveAction = new SaveAction(false);
				// The save action is invoked directly with a null event, and the new project is
				// created once it returns.
				saveAction.actionPerformed(null);
				break;
			case JOptionPane.NO_OPTION:
				break;
			default:
				return;
			}
		}
		// Everything is closed before the empty document is read, so a failure below leaves no
		// project open.
		EditorManager.instance().closeAll();
		try {
			byte[] bytes = CoGXMLWriter.instance().writeNew();
			InputStream in = new ByteArrayInputStream(bytes);
			CoGXMLReader cogXmlReader = CoGXMLReader.instance();
			cogXmlReader.load(in);
			// Init vocabulary
			CGObject voc = cogXmlReader.createVocabulary();
			// Installed with a null file, since no file backs a new project.
			EditorManager.instance().setVocabulary(voc, null);
			// Init Rules
			CGObject graphSet = cogXmlReader.createGraphSet(voc);
			// The cast assumes the property exists and is a HierarchyProperty; a null here ends in
			// the catch below.
			HierarchyProperty hprop = (HierarchyProperty) graphSet.getProperty("GRAPH_HIERARCHY");
			hprop.run();
			// Rules are read into the graph set after its hierarchy has been computed.
			cogXmlReader.createRules(voc, graphSet);
			// Init Protos
			CGObject protoSet = cogXmlReader.createProtoSet(voc);
			hprop = (HierarchyProperty) protoSet.getProperty(
					"GRAPH_HIERARCHY");
			hprop.run();
			// Each set is registered with a null file, like the vocabulary.
			EditorManager.instance().getDocManager().addProtoSet(protoSet, null);
			// Init Patterns
			CGObject patternSet = cogXmlReader
					.createPatternGraphSet(voc);
			hprop = (HierarchyProperty) patternSet.getProperty(
					"GRAPH_HIERARCHY");
			hprop.run();
			EditorManager.instance().getDocManager().addPatternSet(patternSet, null);
			// Init Individuals
			CGObject individualGraphSet = cogXmlReader
					.createIndividualGraphSet(voc);
			hprop = (HierarchyProperty) individualGraphSet.getProperty(
					"GRAPH_HIERARCHY");
			hprop.run();
			EditorManager.instance().getDocManager().addIndividualGraphSet(individualGraphSet, null);
			// Init knowledge base
			EditorManager.instance().setGraphs(graphSet, null);
		} catch (Exception e) {
			// Any failure in reading or building is printed and reported in an error dialog, and
			// the editor stays closed.
			e.printStackTrace();
			JOptionPane.showMessageDialog(EditorManager.instance().getFrame(), e,
					"unable to create new project", JOptionPane.ERROR_MESSAGE);
		}
	}
}
