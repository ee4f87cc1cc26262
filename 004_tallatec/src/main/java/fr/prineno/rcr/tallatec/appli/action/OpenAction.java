/*
 * Swing action that replaces the open project with one read from a COGXML or OWL source picked in
 * an OpenDialog. actionPerformed first settles the current project by offering to save it and then
 * closing it, shows the dialog, and runs all reading in the doWork of a WaitingDialog. doWork
 * drives the shared CoGXMLReader in a fixed order: a load call first, then createVocabulary, then
 * sets built from the vocabulary held by the EditorManager singleton. A result from the waiting
 * dialog that is an Exception is reported in a message box.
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

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

public class OpenAction extends EditorAction {

    /**
     * Loaded once at class initialisation, from a path resolved against the TallaTecEditor class,
     * and shared by every instance.
     */
    protected final static ImageIcon openIcon = new ImageIcon(TallaTecEditor.class.getResource("resources/open.gif"));

	private static final String ACTION_COMMAND_KEY_OPEN_PROJECT = "open-project-command";
    private static final String NAME_OPEN_PROJECT = "Open...";
    private static final String SHORT_DESCRIPTION_OPEN_PROJECT   = "Open existing project";
    private static final String LONG_DESCRIPTION_OPEN_PROJECT    = "Open existing project stored in COGXML or OWL file format.";
    private static final int    MNEMONIC_KEY_OPEN_PROJECT        = KeyEvent.VK_O;

	/**
	 * Stores name, icon, tooltip texts, the O mnemonic and the command key in the Action value
	 * table, where Swing components built from this action read them.
	 */
	public OpenAction() {
        putValue(Action.NAME, NAME_OPEN_PROJECT);
        putValue(Action.SMALL_ICON, openIcon);
        putValue(Action.SHORT_DESCRIPTION, SHORT_DESCRIPTION_OPEN_PROJECT);
        putValue(Action.LONG_DESCRIPTION, LONG_DESCRIPTION_OPEN_PROJECT);
        putValue(Action.MNEMONIC_KEY, new Integer(MNEMONIC_KEY_OPEN_PROJECT));
        putValue(Action.ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_OPEN_PROJECT);
    }

    public void updateState() {
        setEnabled(true);
    }

    public void actionPerformed(ActionEvent event) {
    	// With a vocabulary loaded but no graph set, the project is neither checked for changes
    	// nor closed, so a graph file read next can fall back on that vocabulary.
    	if (EditorManager.instance().getVocabulary() != null && EditorManager.instance().getGraphSet() == null) {

    	} else {
            // A dirty project needs a decision first: YES saves it through SaveAction(false) with
            // a null event, NO discards it, and Cancel or closing the prompt returns before
            // anything is closed.
            if (EditorManager.instance().isDirty()) {
                switch (JOptionPane.showConfirmDialog(EditorManager.instance().getFrame(),
                                "Current project is not saved.\nSave it before loading a new one ?",
                                "Save current project", JOptionPane.YES_NO_CANCEL_OPTION)) {
                case JOptionPane.YES_OPTION:
                    SaveAction saveAction = new SaveAction(false);
                    saveAction.actionPerformed(null);
                    break;
                case JOptionPane.NO_OPTION:
                    break;
                default :
                    return;
                }
            }
            // Closing happens before the file dialog is shown, so cancelling that dialog
            // afterwards still leaves the previous project closed.
            EditorManager.instance().closeAll();
    	}

        // dlg is final because the anonymous WaitingDialog below reads the user's choices from it
        // inside doWork.
        final OpenDialog dlg = new OpenDialog("select file or url","hello i'm a comment", EditorManager.instance().getFrame());

        EditorManager.instance().centerDialog(dlg);
        dlg.show();
        if (!dlg.isOK())
            return ;
        WaitingDialog waitDlg = new WaitingDialog("Open xml document",true) {

            protected Object doWork() throws Exception {

                CoGXMLReader cogXmlReader = CoGXMLReader.instance();

                // file is read before the file/URL test, so on the URL path it still holds
                // whatever getSelectedFile returns, and that value is what setVocabularyFile and
                // setGraphs receive.
                if (dlg.isCOGXml()) {
                    File file = dlg.getSelectedFile();
                    if (dlg.isFile()) {
                       cogXmlReader.load(file);
                    }
                    else {
                       cogXmlReader.load(dlg.getURL());
                    }

                    // A source with its own vocabulary replaces the current one; a source without
                    // one relies on a vocabulary already in EditorManager, otherwise loading stops
                    // with an exception.
                    CGObject voc = cogXmlReader.createVocabulary();

                    if (voc != null)
                        EditorManager.instance().setVocabularyFile(voc, file);
                    else if (EditorManager.instance().getVocabulary() == null)
                        throw new Exception("No vocabulary defined.\nA vocabulary must previously be loaded");
                    // cree l'ensemble de graphes
                    CGObject graphSet = cogXmlReader.createGraphSet(EditorManager.instance().getVocabulary());
                    // The hierarchy property is fetched here but computed only after rules,
                    // prototypes and patterns have been built.
                    HierarchyProperty hprop = ( HierarchyProperty ) graphSet.getProperty("GRAPH_HIERARCHY");
                    cogXmlReader.createRules(EditorManager.instance().getVocabulary(), graphSet);

                    // creation de l'ensemble de graphes prototypiques
                    CGObject protoSet = cogXmlReader.createProtoSet(EditorManager.instance().getVocabulary());
                    HierarchyProperty protoprop = ( HierarchyProperty ) protoSet.getProperty("GRAPH_HIERARCHY");
                    // Each prototype and pattern hierarchy is computed before its set goes to the
                    // document manager.
                    protoprop.run();

                    // relie le nouveau ensemble de proto a la base documentaire
                    EditorManager.instance().getDocManager().addProtoSet(protoSet , null);

                    // creation de l'ensemble de patterns
                    CGObject patternSet = cogXmlReader.createPatternGraphSet(EditorManager.instance().getVocabulary());
                    HierarchyProperty patternprop = ( HierarchyProperty ) patternSet.getProperty("GRAPH_HIERARCHY");
                    patternprop.run();

                    // relie le nouveau ensemble de patterns a la base documentaire
                    EditorManager.instance().getDocManager().addPatternSet(patternSet , null);

					// add new graph set to document manager
                    if (graphSet != null) {
                        // compute hierarchy
                        hprop.run();
                        // graph set should not be loaded if the hierarchy is not available
                        if (!hprop.available())
                            throw new Exception("Set of graphs can't be loaded: verify nested graphs dependencies");

                        // Only a graph set whose hierarchy is available reaches setGraphs; the
                        // exception above aborts after the prototype and pattern sets were already
                        // added to the document manager.
                        EditorManager.instance().setGraphs(graphSet, file);
                        return "done";
                    }
                }
                else if (dlg.isOWL()) {
                    dlg.getURL();
                    // OWL sources are read in two passes on the same reader: the ontology builds
                    // the vocabulary, then the knowledge base is loaded and its graphs are created
                    // against the vocabulary just installed.
                    if (dlg.isFile())
                        cogXmlReader.loadOWLOntology(dlg.getSelectedFile());
                    else
                        cogXmlReader.loadOWLOntology(dlg.getURL());
                    CGObject voc = cogXmlReader.createVocabulary();

                    if (voc != null)
                        EditorManager.instance().setVocabulary(voc, null);
                    else if (EditorManager.instance().getVocabulary() == null)
                        throw new Exception("No vocabulary defined.\nA vocabulary must previously be loaded");

                    if (dlg.isFile())
                        cogXmlReader.loadOWLKB(dlg.getSelectedFile());
                    else
                        cogXmlReader.loadOWLKB(dlg.getURL());

                    // cree l'ensemble de graphes
                    CGObject graphSet = cogXmlReader.createGraphSet(EditorManager.instance().getVocabulary());
                    HierarchyProperty hprop = ( HierarchyProperty ) graphSet.getProperty("GRAPH_HIERARCHY");

                    // decoupage des graphes si la hierarchie n'est pas vide
                    if (graphSet != null && hprop.getVertexCount() > 0 ) {
                        Vector new_graphs = new Vector();
                        Iterator i = hprop.getIterator();
                        while (i.hasNext()) {
                            // Each graph's content is cut by splitProperty(50) into
                            // SGGraphProperty components, each wrapped in a fresh CGObject with a
                            // NatureProperty of 7.
                            CGObject graph = ( ( CGObject ) i.next() );
                            // graphs names
                            String graph_name = graph.getId();
                            // number of graph when it is divided
                            int num_graph = 1;
                            // graph property
                            SGGraphProperty prop = ( SGGraphProperty ) graph.getProperty("GRAPH_PROPERTY");
                            // nb components
                            Vector components = prop.splitProperty(50);
                            // num_graph restarts at 1 for every source graph, so a graph with id g
                            // split into three components yields ids g_1, g_2 and g_3.
                            for(int j=0; j < components.size(); j++) {
                                SGGraphProperty graph_prop = (SGGraphProperty) components.elementAt(j);
                                // graph creation
                                CGObject new_graph = new CGObject();
                                new_graph.addProperty(new NatureProperty(7));
                                new_graph.addProperty(new StringProperty("ID",graph_name + "_" + (num_graph++),null));
                                new_graph.addProperty(graph_prop);
                                new_graphs.addElement(new_graph);
                            }

                        }

                         // creation des regles
                        cogXmlReader.createRules(EditorManager.instance().getVocabulary(), graphSet);

                        // relie le nouveau ensemble de graphes à la base documentaire
                        EditorManager.instance().setGraphs(graphSet, null);

                        return "done";
                    }
                }
                else
                    throw new Exception("Format of this file is not recognized.\nPlease select file in COGXML format");

                // Reached when a COGXML graph set is null or an OWL hierarchy is empty; whatever
                // was installed before this point stays in place.
                return "done";
            }
        };

        // A returned Exception is printed and shown in an error box; any other result is ignored.
        Object o = waitDlg.show("mon message");
        if (o instanceof Exception) {
            (( Exception ) o).printStackTrace();
            JOptionPane.showMessageDialog(EditorManager.instance().getFrame(), o,"unable to load file",JOptionPane.ERROR_MESSAGE);
        }
    }
}
