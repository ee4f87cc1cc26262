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

/**
 * Opens a project from a COGXML or OWL file or URL. Reading runs inside a WaitingDialog.
 */
public class OpenAction extends EditorAction {

    protected static final ImageIcon openIcon = new ImageIcon(TallaTecEditor.class.getResource("resources/open.gif"));

    private static final String ACTION_COMMAND_KEY_OPEN_PROJECT = "open-project-command";
    private static final String NAME_OPEN_PROJECT = "Open...";
    private static final String SHORT_DESCRIPTION_OPEN_PROJECT = "Open existing project";
    private static final String LONG_DESCRIPTION_OPEN_PROJECT = "Open existing project stored in COGXML or OWL file format.";
    private static final int MNEMONIC_KEY_OPEN_PROJECT = KeyEvent.VK_O;

    public OpenAction() {
	super();
	putValue(Action.NAME,NAME_OPEN_PROJECT);
	putValue(Action.SMALL_ICON,openIcon);
	putValue(Action.SHORT_DESCRIPTION,SHORT_DESCRIPTION_OPEN_PROJECT);
	putValue(Action.LONG_DESCRIPTION, LONG_DESCRIPTION_OPEN_PROJECT);
	putValue(Action.MNEMONIC_KEY, new Integer(MNEMONIC_KEY_OPEN_PROJECT));
	putValue(Action.ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_OPEN_PROJECT);
    }

    public void updateState(){
	this.setEnabled(true);
    }

    public void actionPerformed(ActionEvent e){
       
	// With a vocabulary but no graph set, the file is added to the current project: there is no
	// save prompt and nothing is closed.
	if (EditorManager.instance().getVocabulary()!=null && EditorManager.instance().getGraphSet()==null) {
	    // just add a KB
	}
	else {
	    if ( EditorManager.instance().isDirty() ) {
	    	int saveChanges = JOptionPane.showConfirmDialog (
	    		       EditorManager.instance().getFrame(), 
	    		       "Current project is not saved.\nSave it before loading a new one ?",
	    		       "Save current project",
	    		       JOptionPane.YES_NO_CANCEL_OPTION) ;
	    	// Cancel, closing the dialog and any other answer all abort. Yes saves first and No
	    	// goes on without saving.
	    	switch (saveChanges) {
	    	case JOptionPane.CANCEL_OPTION : 
	    	default :
	    	    return ;
	    	case JOptionPane.YES_OPTION :
	    	    SaveAction saveAction = new SaveAction(false);
	    	    saveAction.actionPerformed(null);
	    	    break ;
	    	case JOptionPane.NO_OPTION :
	    	    // nothing to do
	    	    break;
	    	        }
	    	}
	    EditorManager.instance().closeAll();
	}
	
	final OpenDialog dlg = new OpenDialog("select file or url", 
					      "hello i'm a comment", 
					      EditorManager.instance().getFrame());
	EditorManager.instance().centerDialog(dlg);
	dlg.show();
	// Returns with nothing changed unless the user confirms the dialog.
	if (! dlg.isOK())
	    return;
	
	// Success returns "done". An exception thrown here comes back as the object returned by
	// show(), which is checked at the end.
	WaitingDialog waitDlg = new WaitingDialog("Open xml document", true) {
		protected Object doWork() throws Exception {
		    CoGXMLReader cogXmlReader = CoGXMLReader.instance();        
		    if (dlg.isCOGXml()) {
			File file = dlg.getSelectedFile();
			if (dlg.isFile()) 
			    cogXmlReader.load(file);
			else // is url
			    cogXmlReader.load(dlg.getURL());
			
			// generate the CGObject for the vocabulary
			CGObject voc = cogXmlReader.createVocabulary();
			// A file without a vocabulary is accepted only if one is already loaded. The graph set
			// and rules are then built on that loaded vocabulary.
			if (voc != null) 
			    // notify the vocabulary
			    EditorManager.instance().setVocabulary(voc,file);
			else {
			    // no vocabulary is set in the loaded file
			    // check if a vocabulary already exists
			    if (EditorManager.instance().getVocabulary()==null)
				throw new Exception("No vocabulary defined.\nA vocabulary must previously be loaded");
			}
			    			    
			    // generate the CGObject for the graph set
			CGObject graphSet = cogXmlReader.createGraphSet(EditorManager.instance().getVocabulary());
			// This hierarchy is run only after the prototype and pattern sets are stored, just
			// before the graph set is accepted.
			HierarchyProperty hprop = (HierarchyProperty)graphSet.getProperty("GRAPH_HIERARCHY");			
			// generate the rules
			cogXmlReader.createRules(EditorManager.instance().getVocabulary(), graphSet);
			    
			// generate the CGObject for the prototypes set
			CGObject protoSet = cogXmlReader.createProtoSet(EditorManager.instance().getVocabulary());
			HierarchyProperty protoprop = (HierarchyProperty)protoSet.getProperty("GRAPH_HIERARCHY");
			protoprop.run();
			// store it into the DocManager repository
			EditorManager.instance().getDocManager().addProtoSet(protoSet, null);
			
			// generate the CGObject for the pattern graph set
			CGObject patternSet = cogXmlReader.createPatternGraphSet(EditorManager.instance().getVocabulary());
			HierarchyProperty patternprop = (HierarchyProperty)patternSet.getProperty("GRAPH_HIERARCHY");
			patternprop.run();
			// store it into the DocManager repository
			EditorManager.instance().getDocManager().addPatternSet(patternSet, null);
			
			// A file with no graph set ends here, keeping its vocabulary, prototype set and
			// pattern set.
			if (graphSet == null) {
			    // no graph set defined in the loaded file
			    return "done";
			}
			else { // graphSet not null
			    // check if nested graphs are not case of circularity and have at least one level
			    hprop.run();
			    // A false result rejects the whole graph set before setGraphs, while the
			    // vocabulary and the prototype and pattern sets set above stay in place.
			    if (! hprop.available())
				throw new Exception("Set of graphs can't be loaded: verify nested graphs dependencies");
			    // notify the graph set
			    EditorManager.instance().setGraphs(graphSet, file);
			}
		    } 
		    else if (dlg.isOWL()) {
			dlg.getURL();
			if (dlg.isFile()) 
			    cogXmlReader.loadOWLOntology(dlg.getSelectedFile());
			else // is url
			    cogXmlReader.loadOWLOntology(dlg.getURL());
			
			// generate the CGObject for the vocabulary
			CGObject voc = cogXmlReader.createVocabulary();
			if (voc != null) 
			    // notify the vocabulary
			    EditorManager.instance().setVocabulary(voc,null);
			else {
			    // no vocabulary is set in the loaded file
			    // check if a vocabulary already exists
			    if (EditorManager.instance().getVocabulary()==null)
				throw new Exception("No vocabulary defined.\nA vocabulary must previously be loaded");
			}
			
			// The same source is read twice: first as an ontology for the vocabulary, then as a
			// knowledge base for the graphs.
			if (dlg.isFile())
			    cogXmlReader.loadOWLKB(dlg.getSelectedFile());
			else
			    cogXmlReader.loadOWLKB(dlg.getURL());
			
			CGObject graphSet = cogXmlReader.createGraphSet(EditorManager.instance().getVocabulary());
			HierarchyProperty hprop = (HierarchyProperty)graphSet.getProperty("GRAPH_HIERARCHY");
			// Each unit graph is split by splitProperty(50). Each part becomes a new nature 7
			// graph; a graph "g" split into three parts gives ids g_1, g_2 and g_3.
			if (graphSet != null && hprop.getVertexCount()>0 ) {
			    // Split each unit graph into smaller graphs
			    Vector new_graphs = new Vector();

			    // For each unit graph of the knowledge base
			    Iterator i = hprop.getIterator(); 
			    while (i.hasNext()) {
				CGObject graph = (CGObject)i.next();
				String graph_name = ((CGObject)graph).getId();
				// The numbering restarts at 1 for each source graph.
				int num_graph = 1;
				SGGraphProperty prop = (SGGraphProperty)graph.getProperty("GRAPH_PROPERTY");
				
				// split current unit graph to many graphs
				Vector components = prop.splitProperty(50);

				// For each unit graph constructed from the split of the current unit graph
				for (int j=0; j< components.size(); j++) {										
				    SGGraphProperty graph_prop = (SGGraphProperty)components.elementAt(j);
				    // create a new empty unit graph
				    CGObject new_graph = new CGObject();
				    new_graph.addProperty(new NatureProperty(7));
				    new_graph.addProperty(new StringProperty("ID",graph_name+"_"+(num_graph++),null));
				    // put the corresponding sub-graph property of the unit graph
				    new_graph.addProperty(graph_prop);
				    new_graphs.addElement(new_graph);
				}
			    }
			    
			    			    
			    // generate the rules
			    cogXmlReader.createRules(EditorManager.instance().getVocabulary(), graphSet);
			    
			    // notify the graph set
			    EditorManager.instance().setGraphs(graphSet, null);
			    return "done";
			}
		    }
		    else 
			throw new Exception("Format of this file is not recognized.\nPlease select file in COGXML format");

		    // Reached when the OWL graph set is empty: the vocabulary is kept and no graph set is
		    // stored.
		    return "done";
		}
	    };

	Object o = waitDlg.show("mon message");
	if (o instanceof Exception) {
	    ((Exception)o).printStackTrace();
	    JOptionPane.showMessageDialog
		(EditorManager.instance().getFrame(), o, "unable to load file",JOptionPane.ERROR_MESSAGE);  
	}
    }
}
