/*
 * Opens a project from a COGXML or OWL file or URL chosen in an OpenDialog. It first offers to
 * save unsaved work and closes the current project, except when a vocabulary is loaded without a
 * graph set, which is kept for reuse. Loading runs inside a WaitingDialog's doWork. The XML reader
 * singleton holds the loaded document between its load call and the create calls that build the
 * vocabulary and the graph sets from it, so load must come first. Whatever doWork throws comes
 * back from the waiting dialog as an Exception and is shown to the user.
 */
package fr.prineno.rcr.tallatec.appli.action;

import fr.prineno.rcr.tallatec.TallaTecEditor;
import fr.prineno.rcr.tallatec.appli.EditorManager;
import fr.prineno.rcr.tallatec.appli.OpenDialog;
import fr.prineno.rcr.tallatec.appli.WaitingDialog;
import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.HierarchyProperty;
import fr.prineno.rcr.tallatec.model.NatureProperty;
import fr.prineno.rcr.tallatec.model.SGGraphProperty;
import fr.prineno.rcr.tallatec.model.StringProperty;
import fr.prineno.rcr.tallatec.xml.CoGXMLReader;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

/**
 * This action opens an existing project stored in a COGXML or OWL file or url.
 * 
 */
public class OpenAction extends EditorAction {

	protected static final ImageIcon openIcon = new ImageIcon(TallaTecEditor.class
			.getResource("resources/open.gif"));

	private static final String ACTION_COMMAND_KEY_OPEN_PROJECT = "open-project-command";

	private static final String NAME_OPEN_PROJECT = "Open...";

	private static final String SHORT_DESCRIPTION_OPEN_PROJECT = "Open existing project";

	private static final String LONG_DESCRIPTION_OPEN_PROJECT = "Open existing project stored in COGXML or OWL file format.";

	private static final int MNEMONIC_KEY_OPEN_PROJECT = KeyEvent.VK_O;

	/**
	 * build new action for opening document
	 */
	public OpenAction() {

		putValue(NAME, NAME_OPEN_PROJECT);
		putValue(SMALL_ICON, openIcon);
		putValue(SHORT_DESCRIPTION, SHORT_DESCRIPTION_OPEN_PROJECT);
		putValue(LONG_DESCRIPTION, LONG_DESCRIPTION_OPEN_PROJECT);
		putValue(MNEMONIC_KEY, new Integer(MNEMONIC_KEY_OPEN_PROJECT));
		// Add action command string to the action. It will be used by
		// menu items and buttons.
		putValue(ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_OPEN_PROJECT);
	}

	public void updateState() {
		setEnabled(true);
	}

	/**
	 * Defines the behavior when the action is raised.
	 * 
	 * @param event
	 *            an action event
	 */
	public void actionPerformed(ActionEvent event) {
		// If current data is saved, the new project can be open.
		// If it is necessary, it questions before.
		if (EditorManager.instance().getVocabulary() == null
				|| EditorManager.instance().getGraphSet() != null) {
			// Only reached when there is no vocabulary or a graph set is already loaded; with a
			// vocabulary but no graphs, the current project stays open so a file without its own
			// vocabulary can reuse it.
			if (EditorManager.instance().isDirty()) {
				// Yes saves then continues, No continues, and Cancel or closing the dialog returns
				// without closing anything.
				switch (JOptionPane.showConfirmDialog(EditorManager.instance()
						.getFrame(),
						"Current project is not saved.\n"
								+ "Save it before loading a new one ?",
						"Save current project",
						JOptionPane.YES_NO_CANCEL_OPTION)) {
				case JOptionPane.YES_OPTION:
					SaveAction saveAction = new SaveAction(false);
					saveAction.actionPerformed(null);
					break;
				case JOptionPane.NO_OPTION:
					break;
				default:
					return;
				}
			}
			// Runs even when nothing was dirty, so the new document never mixes with old editors.
			EditorManager.instance().closeAll();
		}
		/*
		 * Create and show open dialog.
		 */
		final OpenDialog dlg = new OpenDialog("select file or url",
				"hello i'm a comment", EditorManager.instance().getFrame());
		EditorManager.instance().centerDialog(dlg);
		// isOK is read right after show returns, to tell a confirmed choice from a cancelled one.
		dlg.show();
		/*
		 * If user press on CANCEL state, no action take place.
		 */
		if (!dlg.isOK()) {
			return;
		}
		// doWork returns "done" on success; a thrown exception ends the load at that point.
		WaitingDialog waitDlg = new WaitingDialog("Open xml document", true) {
			protected Object doWork() throws Exception {
				CoGXMLReader cogXmlReader = CoGXMLReader.instance();
				if (dlg.isCOGXml()) {
					File file = dlg.getSelectedFile();
					if (dlg.isFile()) {
						cogXmlReader.load(file);
					} else {
						cogXmlReader.load(dlg.getURL());
					}
					// Init vocabulary
					CGObject voc = cogXmlReader.createVocabulary();
					// A file without a vocabulary keeps the current one; if there is none, loading
					// stops with an error.
					if (voc != null) {
						EditorManager.instance().setVocabularyFile(voc, file);
					} else if (EditorManager.instance().getVocabulary() == null) {
						throw new Exception("No vocabulary defined."
								+ "\nA vocabulary must previously be loaded");
					}
					// Init knowledge base
					CGObject graphSet = cogXmlReader.createGraphSet(EditorManager
							.instance().getVocabulary());
					// The hierarchy is fetched now but run only after the proto, pattern and
					// individual sets are registered.
					HierarchyProperty hprop = (HierarchyProperty) graphSet
							.getProperty("GRAPH_HIERARCHY");

					// Rules are attached against the installed vocabulary, which may be the kept
					// one.
					cogXmlReader.createRules(EditorManager.instance().getVocabulary(), graphSet);
					// Init Protos
					CGObject protoSet = cogXmlReader.createProtoSet(EditorManager
							.instance().getVocabulary());
					HierarchyProperty protoprop = (HierarchyProperty) protoSet
							.getProperty("GRAPH_HIERARCHY");
					// Each auxiliary set's hierarchy is run before the set is registered, with no
					// file attached.
					protoprop.run();
					EditorManager.instance().getDocManager().addProtoSet(protoSet,
							null);
					// Init Patterns
					CGObject patternSet = cogXmlReader
							.createPatternGraphSet(EditorManager.instance().getVocabulary());
					HierarchyProperty patternprop = (HierarchyProperty) patternSet
							.getProperty("GRAPH_HIERARCHY");
					patternprop.run();

					EditorManager.instance().getDocManager().addPatternSet(patternSet,
							null);
					// Init Individuals
					CGObject individualGraphSet = cogXmlReader
							.createIndividualGraphSet(EditorManager.instance().getVocabulary());
					HierarchyProperty individualprop = (HierarchyProperty) individualGraphSet
							.getProperty("GRAPH_HIERARCHY");
					individualprop.run();

					EditorManager.instance().getDocManager()
							.addIndividualGraphSet(individualGraphSet, null);

					if (graphSet != null) {
						// check the hierarchy of document
						hprop.run();						
						// After run, available() false means nested graph dependencies could not
						// be resolved; the graph set is then not installed, though the auxiliary
						// sets already are.
						if (!hprop.available()) {
							throw new Exception(
									"Set of graphs can't be loaded: verify nested graphs dependencies");
						}						
						// The graph set is tied to the chosen file, like the vocabulary above.
						EditorManager.instance().setGraphs(graphSet, file);
					}
				} else if (dlg.isOWL()) {

					dlg.getURL();
					// The ontology is read first to build the vocabulary; the knowledge base is
					// read from the same source in a second pass.
					if (dlg.isFile()) {
						cogXmlReader.loadOWLOntology(dlg.getSelectedFile());
					} else {
						cogXmlReader.loadOWLOntology(dlg.getURL());
					}
					// Init vocabulary
					CGObject voc = cogXmlReader.createVocabulary();
					if (voc != null) {
						// Installed with a null file, so the OWL source is not recorded as the
						// project file.
						EditorManager.instance().setVocabulary(voc, null);
					} else if (EditorManager.instance().getVocabulary() == null) {
						throw new Exception("No vocabulary defined."
								+ "\nA vocabulary must previously be loaded");
					}
					// Init knowledge base
					if (dlg.isFile()) {
						cogXmlReader.loadOWLKB(dlg.getSelectedFile());
					} else {
						cogXmlReader.loadOWLKB(dlg.getURL());
					}
					CGObject graphSet = cogXmlReader.createGraphSet(EditorManager
							.instance().getVocabulary());
					HierarchyProperty hprop = (HierarchyProperty) graphSet
							.getProperty("GRAPH_HIERARCHY");
					// With no graph vertices the branch is skipped and only the vocabulary is
					// loaded.
					if (graphSet != null && hprop.getVertexCount() > 0) {
						Vector new_graphs = new Vector();
						// for each graph of the sg
						Iterator i = hprop.getIterator();
						while (i.hasNext()) {
							CGObject graph = (CGObject) (i.next());
							String graph_name = graph.getId();
							int num_graph = 1;
							SGGraphProperty prop = (SGGraphProperty) graph.getProperty("GRAPH_PROPERTY");
							// Each graph's content is split into components, each of which is
							// wrapped as a graph of its own below.
							Vector components = prop.splitProperty(50);
							// for each component, create one graph
							for (int j = 0; j < components.size(); j++) {
								SGGraphProperty graph_prop = (SGGraphProperty) components.elementAt(j);
								CGObject new_graph = new CGObject();
								new_graph.addProperty(new NatureProperty(7));
								// Numbering restarts at 1 for each source graph: a graph "g" split
								// into three components gives g_1, g_2 and g_3.
								new_graph.addProperty(new StringProperty("ID",
										graph_name + "_" + (num_graph++), null));
								new_graph.addProperty(graph_prop);
								new_graphs.addElement(new_graph);
							}
						}
						cogXmlReader.createRules(EditorManager.instance()
								.getVocabulary(), graphSet);
						// the (empty) proto, pattern and individual sets that setGraphs shows, as for CoGXML
						CGObject curVoc = EditorManager.instance().getVocabulary();
						// Built in the order proto, pattern, individual, matching indices 0, 1 and
						// 2 in the registrations below.
						CGObject[] sets = { cogXmlReader.createProtoSet(curVoc), cogXmlReader.createPatternGraphSet(curVoc),
								cogXmlReader.createIndividualGraphSet(curVoc) };
						for (CGObject set : sets)
							((HierarchyProperty) set.getProperty("GRAPH_HIERARCHY")).run();
						EditorManager.instance().getDocManager().addProtoSet(sets[0], null);
						EditorManager.instance().getDocManager().addPatternSet(sets[1], null);
						EditorManager.instance().getDocManager().addIndividualGraphSet(sets[2], null);
						// The graph set is installed with a null file, as the vocabulary was.
						EditorManager.instance().setGraphs(graphSet, null);
						return "done";
					}
				} else {
					// Neither COGXML nor OWL was selected, so nothing is loaded.
					throw new Exception("Format of this file is not recognized."
							+ "\nPlease select file in COGXML format");
				}
				return "done";
			}
		};
		Object o = waitDlg.show("mon message");
		// Only an Exception result is reported; "done" needs no further step.
		if (o instanceof Exception) {
			((Exception) o).printStackTrace();
			JOptionPane.showMessageDialog(EditorManager.instance().getFrame(),
					o, "unable to load file", JOptionPane.ERROR_MESSAGE);
		}
	}

}
