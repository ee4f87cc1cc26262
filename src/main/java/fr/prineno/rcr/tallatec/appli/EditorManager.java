/*
 * Connects the loaded document (vocabulary, graph set, pattern set and prototype set, all held by
 * a DocManager) to the Swing interface, through one shared manager. It builds the main split-pane
 * layout, the resource trees and the tabbed editors for graphs and type hierarchies. Data flows
 * out to the screen through decorateEd, displayGraph and displayHierarchy, which fill
 * TallaTecEditor tabs, and back into the model through buildGraph, updateGraph and the update*Set2
 * methods, which rebuild model properties from the editors' cell trees. The control methods first
 * pull pending editor changes into the model, then run its properties and send every problem to
 * the error MessageTablePanel. createMainUIComponent must run before any method that touches the
 * panes, and setVocabulary before the hierarchy trees exist.
 */
package fr.prineno.rcr.tallatec.appli;

import fr.prineno.rcr.tallatec.TallaTecEditor;
import fr.prineno.rcr.tallatec.TallatecEditorListener;
import fr.prineno.rcr.tallatec.DocManager;
import fr.prineno.rcr.tallatec.ProfileHandler;
import fr.prineno.rcr.tallatec.appli.action.TransitiveReductionAction;
import fr.prineno.rcr.tallatec.appli.pref.AppliInformationProperty;
import fr.prineno.rcr.tallatec.appli.pref.EditorPermissionsProperty;
import fr.prineno.rcr.tallatec.appli.util.TallatecTabbedPane;
import fr.prineno.rcr.tallatec.appli.util.EditorTabbedPane;
import fr.prineno.rcr.tallatec.editor.TallatecEdgeGraphCell;
import fr.prineno.rcr.tallatec.editor.TallatecGraphCell;
import fr.prineno.rcr.tallatec.model.BannedTypesProperty;
import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.CGObjectConnection;
import fr.prineno.rcr.tallatec.model.CGObjectProperty;
import fr.prineno.rcr.tallatec.model.HierarchyProperty;
import fr.prineno.rcr.tallatec.model.PositionProperty;
import fr.prineno.rcr.tallatec.model.ReferentProperty;
import fr.prineno.rcr.tallatec.model.SGGraphProperty;
import fr.prineno.rcr.tallatec.model.StringProperty;
import fr.prineno.rcr.tallatec.model.TypeProperty;
import fr.prineno.rcr.tallatec.util.HierarchyJTree;
import fr.prineno.rcr.tallatec.xml.CogServClient;
import fr.prineno.rcr.tallatec.xml.CogitantClient;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.geom.Rectangle2D;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JDialog;
import javax.swing.JSplitPane;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;
import fr.prineno.rcr.tallatec.model.CorefProperty;
import fr.prineno.rcr.tallatec.model.FrontierProperty;
import fr.prineno.rcr.tallatec.model.MarkerProperty;
import fr.prineno.rcr.tallatec.model.ModuleProperty;
import fr.prineno.rcr.tallatec.model.SignatureProperty;
import fr.prineno.rcr.tallatec.model.TypeListProperty;
import java.awt.event.ActionEvent;
import javax.swing.tree.TreeNode;
import fr.prineno.rcr.tallatec.appli.pref.FactGraphEditorProperty;
import fr.prineno.rcr.tallatec.editor.TallatecJGraph;
import fr.prineno.rcr.tallatec.model.BinaryRelationConnection;
import fr.prineno.rcr.tallatec.model.ConceptFactory;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;
import fr.prineno.rcr.tallatec.appli.pref.HierarchyEditorProperty;
import fr.prineno.rcr.tallatec.appli.pref.ToolsPermissionsProperty;
import fr.prineno.rcr.tallatec.model.BanConnection;
import fr.prineno.rcr.tallatec.model.BannedTypeFactory;
import fr.prineno.rcr.tallatec.model.BooleanProperty;
import fr.prineno.rcr.tallatec.model.ConceptRelationConnection;
import fr.prineno.rcr.tallatec.model.ConceptRelationRuleConnection;
import fr.prineno.rcr.tallatec.model.ConceptRuleFactory;
import fr.prineno.rcr.tallatec.model.ConceptTypeFactory;
import fr.prineno.rcr.tallatec.model.CorefConnection;
import fr.prineno.rcr.tallatec.model.FrontierConnection;
import fr.prineno.rcr.tallatec.model.KindOfConnection;
import fr.prineno.rcr.tallatec.model.NatureProperty;
import fr.prineno.rcr.tallatec.model.NestedGraphFactory;
import fr.prineno.rcr.tallatec.model.NestedGraphTypeFactory;
import fr.prineno.rcr.tallatec.model.RelationFactory;
import fr.prineno.rcr.tallatec.model.RelationRuleFactory;
import fr.prineno.rcr.tallatec.model.RelationTypeFactory;
import fr.prineno.rcr.tallatec.util.VerticalFlowLayout;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Font;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import fr.prineno.rcr.tallatec.appli.action.SpringLayoutAction;
import javax.swing.JToolBar;
import fr.prineno.rcr.tallatec.model.Vocabulary;
import fr.prineno.rcr.tallatec.xml.CoGXMLWriter;
import java.io.File;
import fr.prineno.rcr.tallatec.appli.action.EditHierarchyAction;
import fr.prineno.rcr.tallatec.appli.util.Individuals;
import fr.prineno.rcr.tallatec.appli.util.Patterns;
import fr.prineno.rcr.tallatec.appli.util.Prototypics;
import fr.prineno.rcr.tallatec.util.PatternTreeCellRenderer;
import fr.prineno.rcr.tallatec.util.ProtoTreeCellRenderer;
import java.util.ArrayList;
import javax.swing.JButton;
import javax.swing.tree.DefaultTreeCellRenderer;
import fr.prineno.rcr.tallatec.appli.pref.LanguageProperty;
import java.awt.Graphics;
import java.awt.Rectangle;
import javax.swing.Icon;
import javax.swing.ListCellRenderer;

public class EditorManager implements TallatecEditorListener{
	
	/**
	 * Owns the vocabulary, the graph set, the pattern and prototype sets and their dirty flags;
	 * the getters and save methods below read through it, and setDocManager can replace it.
	 */
	protected DocManager docManager = new DocManager();
	/**
	 * Maps the id of each graph opened through insertEditor to its graph object. editorClosed and
	 * closeEditor remove entries, and the update*Set2 methods walk it to find which graphs to
	 * rebuild from their editors. Hierarchy editors are added with addEditor and never enter this
	 * table, which is how editorClosed tells the two kinds apart.
	 */
	protected Hashtable edited_graphs = new Hashtable();
	/**
	 * Set by createMainUIComponent. centerDialog needs it, and setTitle does nothing while it is
	 * null.
	 */
	protected Frame mainFrame = null;
	/**
	 * Bottom tab pane holding the Results and Errors message tables.
	 */
	protected TallatecTabbedPane execTabbedPane = null;
	/**
	 * Tab pane inside the Vocabulary resource tab: one tab per type hierarchy, then Modules and
	 * Individuals, all rebuilt by setVocabulary.
	 */
	protected TallatecTabbedPane hierarchyTabbedPane = null;
	/**
	 * Tab pane of the Graphs resource tab: Facts, Rules and Constraints, plus Pattern and
	 * Prototypic graphs when editing is permitted; setGraphs rebuilds it.
	 */
	protected TallatecTabbedPane graphTabbedPane = null;
	/**
	 * Central tab pane with one editor per open graph, reduced view or hierarchy, looked up by a
	 * string id: the graph id, the graph id plus "(r)", or a hierarchy name.
	 */
	protected EditorTabbedPane editorTabbedPane = null;
	protected TallatecTabbedPane resourceTPane;
	protected LanguageSelectorPanel languageSelectorPanel;
	protected ModuleSelectorPanel moduleSelectorPanel;
	/**
	 * Language picked in the language selector. While null, getLanguage falls back to the
	 * profile's language and then to "en".
	 */
	protected String current_language = null;
	/**
	 * Default language of the application profile, cached by getPrivilegedLanguage on its first
	 * call.
	 */
	protected String privileged_language = null;
	/**
	 * Module chosen in the module selector, set by updateModuleDisplay; null when no module
	 * carries the selected label.
	 */
	protected CGObject current_module = null;
	/**
	 * Receives every control message; the control methods clear it at the start of a run and use
	 * its message count to decide success.
	 */
	protected MessageTablePanel errorListPanel = null;
	protected MessageTablePanel resultListPanel = null;
	/**
	 * Vertical split between the editing area and the message tabs; collapseMessagePanel and
	 * expandMessagePanel move its divider.
	 */
	protected JSplitPane jSplitPane2 = null;
	/**
	 * Horizontal split between the resource tabs and the editor tabs; a divider at 250 pixels
	 * counts as expanded.
	 */
	protected JSplitPane jSplitPane = null;
	/**
	 * Request graph built by setGraphs when facts or rules may be changed. The update*Set2 methods
	 * skip it, and controlQueryGraph and updateQueryGraph work on it.
	 */
	protected CGObject qgraph = null;
	/**
	 * Editor of the request graph, inserted as a tab by setGraphs and cleared by closeAll.
	 */
	protected TallaTecEditor qeditor = null;
	/**
	 * Tab id of the open editor of each hierarchy, indexed 0 concept, 1 relation, 2 nesting as in
	 * h_prop_codes; null when that editor is closed. The stored id is the matching h_names entry.
	 */
	protected String[] h_editors_id = new String[3];
	/**
	 * Tree of each hierarchy in the Vocabulary tab, using the same indexing; setVocabulary fills
	 * it and editHierarchy registers it as a listener of the matching editor.
	 */
	protected HierarchyJTree[] h_tree = new HierarchyJTree[3];
	protected HierarchyJTree[] module_tree = new HierarchyJTree[3];
	/**
	 * Tree of the Facts tab, kept so that updateGraphTree can reload it with new roots.
	 */
	protected GraphJTree graphJTree = null;
	/**
	 * Trees of the Prototypic and Pattern tabs, used by their own mouse listeners.
	 */
	protected GraphJTree protoGraphJTree = null;
	protected GraphJTree patternGraphJTree = null;
	/** the individuals of the vocabulary and of the graph set, made with the vocabulary's panels */
	protected Individuals individuals = null;
	/**
	 * Vocabulary property names of the three hierarchies, in the order used by every num_hierarchy
	 * index in this class.
	 */
	protected final String[] h_prop_codes = {"CONCEPT_TYPE_HIERARCHY", "RELATION_TYPE_HIERARCHY",
			"NESTING_TYPE_HIERARCHY"};
	/**
	 * Tab titles of the hierarchy trees. The same strings serve as the ids of the hierarchy editor
	 * tabs, which lets editorClosed recognise a closing hierarchy editor.
	 */
	protected final String[] h_names = {"Concepts", "Relations", "Nesting"};
	protected final String[] h_tooltips = {"Concept type hierarchy", "Relation type hierarchy",
			"Nesting type hierarchy"};

	/**
	 * Private, so instance() is the only way to obtain the manager.
	 */
	private EditorManager() {
		// empty constructor.
	}
	//create and return the only instance of EditorManager class
	private static EditorManager instance = null;
	
	/**
	 * Creates the shared manager on the first call and returns that same object afterwards.
	 */
	public static EditorManager instance() {
		if (instance == null)
			instance = new EditorManager();
		
		return instance;
	}

	/**Update the displayed text of the CGObject.
	 */
	public static void updateDisplayedText(CGObject cg_object) {
		// Rebuilds the DISPLAY_TEXT property from the current type. Concepts (nature 1) get
		// type:referent from the toString of both properties, relations (3) and nested graphs (5)
		// get the type text alone, and any other nature is left as it is. Example: type Person
		// with referent Ann gives "Person:Ann" here, whereas refreshGraphs writes "Person: Ann"
		// with a space.
		switch (cg_object.getNature()) {
		case 1:
			TypeProperty typeProp = (TypeProperty) cg_object.getProperty("type");
			ReferentProperty refprop = (ReferentProperty) cg_object.getProperty("referent");
			cg_object.addProperty(new StringProperty("DISPLAY_TEXT", typeProp+":"+refprop, "displayed_text"));
			break;
		case 3:
			typeProp = (TypeProperty) cg_object.getProperty("type");
			cg_object.addProperty(new StringProperty("DISPLAY_TEXT", typeProp.toString(), "displayed_text"));
			break;
		case 5:
			typeProp = (TypeProperty) cg_object.getProperty("type");
			cg_object.addProperty(new StringProperty("DISPLAY_TEXT", typeProp.toString(), "displayed_text"));
			break;
		default:
			break;
		}
	}

	/** Rebuild a graph from a model tree.
     * Process recursively on the subgraphs
     * @param roots the tree nodes of the graph to rebuild
     * @param container the graph to update
     * @param graphs receives the nested graphs and their connections
     * @param edges the edges found while walking the tree
     * @param other_edges receives the edges that are not relation-concept edges
     * @param edited_vertices all the modifed vertices of the model
     * @param removeHistory passed on to the graph property update
     */
    protected void buildGraph(MutableTreeNode[] roots, CGObject container,
			Vector graphs, Vector edges,
			Vector other_edges, Hashtable edited_vertices, Hashtable removeHistory) throws Exception {
    	// Collections for this level only: concepts and relations found directly in the container,
    	// keyed by id, and for each concept id the vector of its nested graphs.
    	Hashtable new_concepts = new Hashtable();
    	Hashtable new_relations = new Hashtable();
    	Hashtable new_nestedGraphs = new Hashtable();
    	Vector new_edges = new Vector();
    	// Concept cells with more than one child are kept for the second pass, which looks among
    	// their children for nested graph cells.
    	Vector concept_with_ng = new Vector();

    	// First pass over the cells of this level. Edge cells go into the shared edges vector. The
    	// on-screen bounds of each concept or relation cell are copied into its position property,
    	// so the layout drawn in the editor is stored with the model.
    	for (int i=0; i<roots.length; i++) {
    		MutableTreeNode dmt = roots[i];
    		if (dmt instanceof TallatecEdgeGraphCell) 	{
    			edges.addElement( ((TallatecEdgeGraphCell) dmt).getCGObject() );
    		} else if (dmt instanceof TallatecGraphCell) {
    			if (dmt.getChildCount()>1) {
    				concept_with_ng.addElement(dmt);
    			}
    			CGObject vertice = ((TallatecGraphCell) dmt).getCGObject();
    			if (vertice.getNature() == 1) {
    				Map cellAttr = ((TallatecGraphCell) dmt).getAttributes();
    				Rectangle2D rect = (Rectangle2D) cellAttr.get("bounds");
    				vertice.addProperty(new PositionProperty(rect.getX(), rect.getY()));
    				new_concepts.put(vertice.getId(), vertice);
    			} else if (vertice.getNature() == 3) {
    				Map cellAttr = ((TallatecGraphCell) dmt).getAttributes();
    				Rectangle2D rect = (Rectangle2D) cellAttr.get("bounds");
    				vertice.addProperty(new PositionProperty(rect.getX(), rect.getY()));
    				new_relations.put(vertice.getId(), vertice);
    			} else {
    				Vector concerned = new Vector();
    				concerned.addElement(vertice);
    				errorListPanel.addMessage(container, concerned, 0,
					    "Unauthorized object at top level: only concepts and relations are accepted", null);
    				throw new Exception();
    			}
    		}
    	}
		
		// Update Properties
    	Enumeration e = concept_with_ng.elements();
		while (e.hasMoreElements()) {
			TallatecGraphCell dmt = (TallatecGraphCell) e.nextElement();
				CGObject c_with_ng = dmt.getCGObject(); // the concept with a nested graph
				Vector ngs = new Vector(); // list of the nested graphs of a concept
				Enumeration e2 = dmt.children();
				while (e2.hasMoreElements()) {
					DefaultMutableTreeNode dmt2 = (DefaultMutableTreeNode)e2.nextElement();
					// Children that are not graph cells are ignored in this pass.
					if (dmt2 instanceof TallatecGraphCell) {
						CGObject ng = ((TallatecGraphCell) dmt2).getCGObject();
						graphs.addElement(ng);
						graphs.addElement(new CGObjectConnection(container, ng));
						// buildGraph takes an array, so the children of the nested graph cell are
						// copied into one, in tree order.
						MutableTreeNode[] n_roots = new MutableTreeNode[dmt2.getChildCount()];
						int count = 0;
						// make an array containing all the vertices of the graph
						Enumeration e3 = dmt2.children();
						while (e3.hasMoreElements()) {
							n_roots[count] = (MutableTreeNode)e3.nextElement();
							count++;
						}
						// The recursive call shares edges, other_edges and edited_vertices, so
						// links found at deeper levels are collected into the same vectors.
						buildGraph(n_roots, ng, graphs, edges, other_edges, edited_vertices, removeHistory); // recurse on the current nested graph
						ngs.addElement(ng);
					}
				}
				new_nestedGraphs.put(c_with_ng.getId(), ngs);
		}
		
		// edges management
		for (int i=0; i<edges.size(); i++) {
			CGObjectConnection cnx = (CGObjectConnection) edges.elementAt(i);
			Object id_source = cnx.getSource().getId();
			Object id_target = cnx.getTarget().getId();
			if (cnx.getNature()==12) {
				if ( (new_concepts.get(id_source)!=null || new_relations.get(id_source)!=null ) && 
						(new_concepts.get(id_target)!=null || new_relations.get(id_target)!=null )) 
					new_edges.addElement(cnx); // ok edge is correct
			} else {
				if (new_concepts.get(id_source)!=null)
					other_edges.addElement(cnx); // add this edge to the list of "other" edges (to build)
			}
		}
    
    	// update model of current graph from the datas extracted above
		SGGraphProperty sgGraphProperty = (SGGraphProperty)container.getProperty("GRAPH_PROPERTY");
		sgGraphProperty.update(new_concepts, new_relations, new_nestedGraphs, new_edges, removeHistory);
	
		// update global structure with new values
		edited_vertices.putAll(new_concepts); 
		edited_vertices.putAll(new_relations); 
		edited_vertices.putAll(new_nestedGraphs);
    }

	/**
	 * Extract all the graphs in a graph recursively.
	 * Build a vector containing all the graphs
	 *
	 */
	private void buildGraph2(CGObject graph, Vector graphs) {
		// Walks the stored model instead of an editor. For every concept's nested graphs it
		// appends the nested graph and a connection from its parent, then descends into it, giving
		// the same interleaved list as buildGraph for a graph with no open editor.
		SGGraphProperty gprop = (SGGraphProperty) graph.getProperty("GRAPH_PROPERTY");
		for (Iterator it = gprop.getConceptIterator(); it.hasNext();) {
			CGObject concept = (CGObject) it.next();
			Iterator ngIterator = gprop.getNestedGraphIterator(concept);
			while (ngIterator.hasNext()) {
				CGObject nestedGraph = (CGObject) ngIterator.next();
				graphs.addElement(nestedGraph);
				CGObjectConnection cnx = new CGObjectConnection(graph, nestedGraph);
				graphs.addElement(cnx);
				buildGraph2(nestedGraph, graphs);
			}
		}
	}
	
	public void centerDialog(JDialog dlg) {
		// Centres the dialog on the main frame. Example: an 800x600 frame at (100,50) and a
		// 200x100 dialog give the location (100+300, 50+250) = (400,300).
		Dimension dlgSize = dlg.getSize();
		Dimension frmSize = mainFrame.getSize();
		Point loc = mainFrame.getLocation();
		dlg.setLocation((frmSize.width - dlgSize.width) / 2 + loc.x,
				(frmSize.height - dlgSize.height) / 2 + loc.y);
	}

	//***********************************Applications Functions****************
	public void closeAll() {
		// Disconnects the two server clients if they are connected. A failure there is printed and
		// does not stop the reset below.
		try {
			if (CogitantClient.getInstance().isConnected()) {
				CogitantClient.getInstance().closeServerSupport();
			}
			if (CogServClient.getInstance().isConnected()) {
				CogServClient.getInstance().closeServerSupport();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Resets the interface and the document: the editor tabs and their graph map, the resource
		// tabs, both selectors, the document, the hierarchy editor ids and trees, the request
		// editor, both message lists and the static prototype and pattern registries. The title is
		// recomputed after docManager.clear so that it describes the cleared state.
		editorTabbedPane.removeAll();
		edited_graphs.clear();
		graphTabbedPane.removeAll();
		hierarchyTabbedPane.removeAll();
		moduleSelectorPanel.setVisible(false);
		languageSelectorPanel.setVisible(false);
		docManager.clear();
		setTitle(getTitle());
		for (int i=0; i<3; i++) {
			h_editors_id[i] = null;
			h_tree[i] = null;
		}
		if (qeditor!=null) qeditor.clear();
		errorListPanel.clearMessages();
		resultListPanel.clearMessages();
		Prototypics.prototypicsByConcept.clear();
		Prototypics.prototypicsByRelation.clear();
		Patterns.patterns.clear();
	}

	public void collapseMessagePanel() {
		// A location far beyond the pane height moves the divider to the bottom, hiding the
		// message tabs.
		jSplitPane2.setDividerLocation(5000);
	}

	public void collapseResourcePanel() {
		// Moves the divider to the left edge, hiding the resource tabs.
		jSplitPane.setDividerLocation(0);
	}

	/**
	 * Realize the control part of the application The error list pane is
	 * expanded after the control Returns false if the control goes wrong, i.e. a
	 * critical error is found (a property is dead)
	 */
	public boolean control() {
		// Full control, with the vocabulary step included.
		return control(true);
	}

	/** the control, with or without the vocabulary step */
	public boolean control(boolean control_vocabulary) {
		// Read once here and used later to decide whether negative constraints are controlled; a
		// missing profile entry allows them.
		AppliInformationProperty appliInfoProp = (AppliInformationProperty)ProfileHandler.instance().getProperty("general", "application_info");
		// Messages of an earlier control are dropped, so the final count reflects this run alone.
		errorListPanel.clearMessages(); // new control

		// When requested, the vocabulary is checked first, and a critical vocabulary error ends
		// the control before any graph is examined.
		if (control_vocabulary && !controlVocabulary()) {
			showErrorListPane();
			return false;
		}

		EditorPermissionsProperty permProp = (EditorPermissionsProperty)ProfileHandler.instance().getProperty("permission", "editors_permissions");
		// Graphs are controlled only when the profile allows changing facts or rules, or has no
		// permission entry, and a graph set is loaded. Otherwise the else branch reports on the
		// vocabulary alone.
		if ((permProp == null || (permProp.allowChangeFacts() || permProp.allowChangeRules())) && docManager.getGraphSet() != null) {
			// Pending edits in the open editors are pulled into the graph, pattern and prototype
			// sets before anything is checked.
			updateGraphSet2();
			updatePatternSet2();
			updateProtoSet2();

			// run properties of root object (eg correctness etc.)
			boolean prop_avail = true;
			// Runs every property of the graph set object. An unavailable property is reported,
			// and the control ends before any graph is examined.
			Object[] properties = docManager.getGraphSet().getProperties();
			for (int j = 0; j < properties.length; j++) {
				CGObjectProperty property = (CGObjectProperty) properties[j];
				property.run();
				if (!property.available()) {
					if (prop_avail)
						prop_avail = false;
					Vector concerned_objs = new Vector();
					concerned_objs.addElement(docManager.getGraphSet()); // only root object
					errorListPanel.addMessage(null,
							null, property, null);
				}
			}

			if (!prop_avail) {
				showErrorListPane();
				return false;
			}

			// The graph in the selected tab is controlled first, unless it is a nested graph
			// (nature 5). Then come the other fact roots, the rule roots and, when allowed, the
			// negative constraint roots; the current graph is skipped in those loops so it is not
			// reported twice.
			CGObject cur_graph = getCurrentGraph();
			if (cur_graph != null && cur_graph.getNature() != 5)
				prop_avail = controlGraph(cur_graph);
			// The fact roots are examined only if the current graph passed.
			if (prop_avail) {
				HierarchyProperty hprop = (HierarchyProperty) docManager.getGraphSet().getProperty("GRAPH_HIERARCHY");
				Vector roots = hprop.getRoots();
				for (int j = 0; j < roots.size(); j++) {
					CGObject graph = (CGObject) roots.elementAt(j);
					if (graph == cur_graph && cur_graph.getNature() != 5)
						continue; // already controlled
					boolean res = controlGraph(graph);
					if (!res)
						prop_avail = false;
				}
			}

			if (!prop_avail) {
				showErrorListPane();
				return false;
			}

			// prop_avail is always true at this point, because a failure above has already
			// returned.
			if (prop_avail) {
				HierarchyProperty hprop = (HierarchyProperty) docManager.getGraphSet().getProperty("RULE_HIERARCHY");
				Vector roots = hprop.getRoots();
				for (int j = 0; j < roots.size(); j++) {
					CGObject graph = (CGObject) roots.elementAt(j);
					if (graph == cur_graph)
						continue;
					boolean res = controlGraph(graph);
					if (!res)
						prop_avail = false;
				}
			}

			// Negative constraints are controlled only when the profile allows them or has no
			// application entry, and only if the graph set holds that hierarchy.
			if (prop_avail && (appliInfoProp == null || appliInfoProp.negativeConstraintAllowed())) {
				HierarchyProperty hprop = (HierarchyProperty) docManager.getGraphSet().getProperty("NEGATIVE_CONSTRAINTS_HIERARCHY");
				if (hprop != null) {
					Vector roots = hprop.getRoots();
					for (int j = 0; j < roots.size(); j++) {
						CGObject graph = (CGObject) roots.elementAt(j);
						System.out.println("controle de la contrainte " + graph + " " + graph.getId());
						if (graph == cur_graph)
							continue;
						boolean res = controlGraph(graph);
						if (!res)
							prop_avail = false;
					}
				}
			}

			// An error in a rule or a negative constraint is as critical as one in a fact.
			if (!prop_avail) {
				showErrorListPane();
				return false;
			}

		} else {
			// only the vocabulary can be controlled
			if (errorListPanel.getMessageCount() == 0)
				errorListPanel.addMessage(2, "Vocabulary is correct", null);
			else
				errorListPanel.addMessage(2, "Vocabulary contains no critical error", null);
			// Without graph permission or without a graph set, the result rests on the vocabulary
			// check alone; messages already in the panel only change the wording.
			showErrorListPane();
			return true;
		}

		// With no message at all the document is reported correct. Warnings alone still let the
		// control succeed, with the softer wording.
		if (errorListPanel.getMessageCount() == 0)
			errorListPanel.addMessage(2, "Document is correct", null);
		else
			errorListPanel.addMessage(2, "Document contains no critical error", null);
		
		showErrorListPane();

		return true;
	}

	/**
	 * @return false if an error occurs
	 */
	protected boolean controlConceptTypeHierarchy() {
		// Without a vocabulary there is nothing to check, so the result is false.
		if (getVocabulary() == null)
			return false;

		// An open concept type editor may hold changes not yet in the vocabulary; they are copied
		// in first.
		if (getHierarchyEditor(0) != null)
			updateHierarchy(0); // up to date vocabulary

		boolean prop_not_avail = false;
		HierarchyProperty h_prop = (HierarchyProperty) getVocabulary().getProperty(h_prop_codes[0]);
		if (h_prop == null) {
			errorListPanel.addMessage(getVocabulary(), null, 0, "main property " + h_prop_codes[0] + " missing in concept type hierarchy", null);
			return false;
		}

		// Runs every property of every concept type and passes each one to the error panel. Any
		// unavailable property stops the check before the hierarchy itself is run.
		for (Iterator k = h_prop.getIterator(); k.hasNext();) {
			CGObject cgo = (CGObject) k.next();
			Object[] properties = cgo.getProperties();
			for (int j = 0; j < properties.length; j++) {
				CGObjectProperty property = (CGObjectProperty) properties[j];
				property.run();
				if (!property.available())
					prop_not_avail = true;
				Vector concerned_objs = new Vector();
				concerned_objs.addElement(cgo);
				errorListPanel.addMessage(0, concerned_objs, property, null);
			}
		}

		if (prop_not_avail)
			return false;

		// Runs the hierarchy property itself; the roots and transitive edges read below come from
		// it.
		h_prop.run();
		if (!h_prop.available()) {
			errorListPanel.addMessage(0, null, h_prop, null);
			return false;
		}

		// display a warning if there are more than 1 root
		Vector roots = h_prop.getRoots();
		// More than one maximal type is reported as a warning and does not fail the check.
		if (roots.size() > 1)
			errorListPanel.addMessage(0, roots, 1,
					"Hierarchy graph contains more than one maximal element (" + roots.size() + ")", null);

		// display a warning if there are redondant edges
		Vector edges = h_prop.getTransitiveEdges();
		// Each arc implied by transitivity becomes a warning with two actions: remove that one arc
		// through the concept type editor, which is opened if needed, or apply the transitive
		// reduction for hierarchy 0.
		TransitiveReductionAction transitive_reduction = new TransitiveReductionAction(0);
		for (Enumeration e = edges.elements(); e.hasMoreElements();) {
			// final so that the anonymous action can capture the arc it removes.
			final CGObjectConnection cnx = (CGObjectConnection) e.nextElement();
			Vector concerned = new Vector();
			concerned.addElement(cnx.getSource());
			concerned.addElement(cnx.getTarget());
			concerned.addElement(cnx);
			Vector actions = new Vector();
			actions.add(new AbstractAction("Remove it") {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					TallaTecEditor ed = editHierarchy(0, true, null);
					ed.remove(cnx);
				}
			});
			actions.add(transitive_reduction);
			errorListPanel.addMessage(0, concerned, 1, "Redundant arc detected. Due to transitivity, it is unnecessary to keep it.", actions);
		}

		// display a warning if there are redundant banned types
		BannedTypesProperty bannedTypesProp = h_prop.getBannedTypes();
		// Each banned set that another banned set already implies is reported as a warning. Its
		// action only opens the concept type editor.
		if (bannedTypesProp != null) {
			Map<String, TreeSet<CGObject>> redundant_ban = bannedTypesProp.getRedundantBannedTypes();
			for (TreeSet<CGObject> set : (redundant_ban.values())) {
				Vector concerned = new Vector();
				concerned.addAll(set);
				Vector actions = new Vector();
				actions.add(new AbstractAction("Remove it") {
					public void actionPerformed(java.awt.event.ActionEvent e) {
						editHierarchy(0, true, null);
					}
				});
				// A TypeProperty built from the set supplies the type text in the message.
				errorListPanel.addMessage(0, concerned, 1, "Redundant banishment detected. Already implied by banned type :" + new TypeProperty(set), actions);
			}
		}

		return true;
	}

	/**
	 * Control a graph with its sub-graphs
	 * 
	 * @return false if a critical error is detected
	 */
	protected boolean controlGraph(CGObject graph) {		
		boolean prop_avail = true;
		HierarchyProperty hprop = null;
		// Picks the hierarchy that holds the graph. Graphs of nature 5 or 7 use the negative
		// constraint hierarchy when graph_type says so and the fact hierarchy otherwise; rules
		// (nature 8) use the rule hierarchy; any other nature is reported and fails.
		switch (graph.getNature()) {
		case 5:
		case 7:
			String type = (String) graph.getPropertyValue("graph_type");
			if (type!=null && type.equals("negative_constraint")) {
				hprop = (HierarchyProperty) docManager.getGraphSet().getProperty("NEGATIVE_CONSTRAINTS_HIERARCHY");
			} 
			else
				hprop = (HierarchyProperty) docManager.getGraphSet().getProperty("GRAPH_HIERARCHY");
			break;
		case 8:
			hprop = (HierarchyProperty) docManager.getGraphSet().getProperty("RULE_HIERARCHY");
			break;
		default:
			errorListPanel.addMessage(graph, null, 0,
				"unable to control this kind of object: nature="+graph.getNature()+" id="+graph.getId(), null);
			return false;
		}
		// Controls the graph and the graphs below it in depth-first order, reporting against the
		// top graph. For rules, the rule checks run only on graphs that passed the general ones.
		// Every graph is visited even after a failure, so all errors get listed.
		for (Iterator graph_it = hprop.getDepthFirstIterator(graph); graph_it.hasNext();) {
			CGObject graph2 = (CGObject) graph_it.next();
			boolean res = controlGraph(graph2, graph); // graph2 sub-graph or
			// graph
			if (!res)
				prop_avail = false;
			else if (graph.getNature()==8)
				res = controlRule(graph2);
			if (!res)
				prop_avail = false;
		}
		return prop_avail;
	}

	protected boolean controlGraph(CGObject graph, CGObject to_level_graph) {
		// Checks one graph and reports each problem against to_level_graph, the top-level graph it
		// belongs to, whose graph_type decides which extra checks apply.
		boolean prop_avail = true;
		SGGraphProperty gprop = (SGGraphProperty) graph
				.getProperty("GRAPH_PROPERTY");
		HierarchyProperty hprop = (HierarchyProperty) instance().getVocabulary().getProperty(
				"CONCEPT_TYPE_HIERARCHY");
		HierarchyProperty rprop = (HierarchyProperty) instance().getVocabulary().getProperty(
				"RELATION_TYPE_HIERARCHY");
		BannedTypesProperty bannedTypes = hprop.getBannedTypes();
		MarkerProperty mprop = (MarkerProperty) instance().getVocabulary().getProperty(
				"MARKERS");
		// Without a GRAPH_PROPERTY, or when that property is unavailable after running, nothing
		// else can be checked and false is returned.
		if (gprop == null) {
			errorListPanel.addMessage(to_level_graph, null, 0,
					"main property GRAPH_PROPERTY missing in graph "
							+ graph.getId(), null);
			return false;
		}
		gprop.run();
		prop_avail = gprop.available();
		if (!prop_avail) {
			errorListPanel.addMessage(to_level_graph, null, gprop, null);
			return false;
		}

		String graphType = (String) to_level_graph.getPropertyValue("graph_type");

		// Check graph constraint or unconstraint
		if (to_level_graph == null || to_level_graph.getId().equals(graph.getId())) {
			if (graph.getNature() == 8 ||
				(graphType != null && (graphType.equals("negative_constraint") ||
						graphType.equals("prototypic")||
						graphType.equals("pattern"))) ) {
			    	if ( ! controlSimpleGraph(to_level_graph))
			    		prop_avail = false;
			}
		}

		// Check graph is "simple" (unmark) if it is a negative constraint
		if (graphType != null && graphType.equals("negative_constraint")) {
			if ( ! controlWithoutMarkers(graph, graph))
				prop_avail = false;
		}

		// For rules, frontier links are checked as well: at most one link per concept, and no
		// banned type formed by the types at the two ends.
		if (graph.getNature() == 8) {
			System.out.println("rule");
			if (! controleCorresForRules(graph)) {
				prop_avail = false;
			}
		}		

		// Runs the coreference property, when present, and reports it against the top graph if it
		// is unavailable.
		CorefProperty corefProp = (CorefProperty) graph.getProperty("COREF");
		boolean pb=false;
		if (corefProp != null){
			corefProp.run();
			if (!corefProp.available()) {
				errorListPanel.addMessage(to_level_graph, null, corefProp, null);
				pb=true;
			}
		}

		// Frontier links belong to rules, so this check runs when either this graph or its top
		// graph is a rule.
		if(graph.getNature() == 8 || 
				to_level_graph.getNature() == 8) {
			FrontierProperty frontierProp = (FrontierProperty) graph.getProperty("FRONTIER");
			if (frontierProp != null){
				frontierProp.run();
				if (!frontierProp.available()) {
					errorListPanel.addMessage(to_level_graph, null, frontierProp, null);
					pb=true;
				}			
			}
		}

		// Runs every property of every concept, relation and edge, in that order; each unavailable
		// property is reported with its object.
		for (int i = 0; i < 3; i++) {
			Iterator k = null;
			if (i == 0)
				k = gprop.getConceptIterator();
			else if (i == 1)
				k = gprop.getRelationIterator();
			else if (i == 2)
				k = gprop.getEdgeIterator();
			while (k.hasNext()) {
				CGObject c = (CGObject) k.next();
				Object[] properties = c.getProperties();
				for (int j = 0; j < properties.length; j++) {
					CGObjectProperty property = (CGObjectProperty) properties[j];
					property.run();
					if (!property.available()) {
						if (prop_avail)
							prop_avail = false;
						Vector concerned_objs = new Vector();
						concerned_objs.addElement(c);
						errorListPanel
								.addMessage(to_level_graph, concerned_objs, property, null);
					}
				}
			}
		}

		// When the concept type hierarchy is conjunctive, each concept's type is tested against
		// the banned types, and a banned one is an error.
		if (hprop.isConjunctive()) { // check for banned types
			Iterator iter = gprop.getConceptIterator();
			while (iter.hasNext()) {
				CGObject concept = (CGObject) iter.next();
				TypeProperty type = concept.getType();
				if (bannedTypes.isBanned(type)) {
					Vector v = new Vector();
					v.addElement(concept);
					errorListPanel.addMessage(to_level_graph, v, 0, type
							+ " is a banned type", null);
					if (prop_avail) {
						prop_avail = false;
					}
				}
			}
		}

		// Arity and edge labels are checked only when the relation hierarchy is not conjunctive;
		// the relation's type is then its first listed type, looked up in that hierarchy.
		Iterator it_rel = gprop.getRelationIterator();
		while (it_rel.hasNext()) {
			CGObject r = (CGObject) it_rel.next();
			Vector adjacents = gprop.getAdjacents(r);
			TypeProperty tprop = (TypeProperty) r.getProperty("type");
			if (!rprop.isConjunctive()) {
				// check relation arity and order numbers
				CGObject rt = rprop.searchById(((CGObject) tprop.getTypes().get(0))
						.getId());
				SignatureProperty signature_prop = (SignatureProperty) rt
						.getProperty("signature");
				Vector signature = (Vector) signature_prop.getValue();
				// Counts all edges between the relation and its neighbours, so a concept linked
				// twice counts twice. Example: a ternary signature with 4 edges gives diff -1, and
				// the message asks to suppress 1 edge; with 2 edges diff is 1, and it asks to
				// complete the neighbourhood.
				int nb_edge = 0;
				for (int i = 0; i < adjacents.size(); i++) {
					nb_edge += gprop.getEdges(r,
							(CGObject) adjacents.elementAt(i)).size();
				}
				int diff = signature.size() - nb_edge;
				if (diff != 0) {
					String s = "The arity of the relation type " + rt + " is "
							+ signature.size() + " : ";
					if (diff < 0) {
						s += "suppress " + (-diff) + " edge(s)";
					} else {
						s += "complete relation neighbourhood";
					}
					Vector v = new Vector();
					v.addElement(r);
					errorListPanel.addMessage(to_level_graph, v, 0, s, null);
					if (prop_avail) {
						prop_avail = false;
					}
				} else {
					// check precise edges and signature
					Hashtable numorders = new Hashtable();
					Enumeration e = adjacents.elements();
					while (e.hasMoreElements()) { // run through all adjacents
						CGObject concept = (CGObject) e.nextElement();
						TypeProperty conceptTypeProp = (TypeProperty) concept
								.getProperty("type");
						Vector vedges = gprop.getEdges(r, concept);
						Enumeration e2 = vedges.elements();
						while (e2.hasMoreElements()) { // run through edges
							CGObjectConnection cnx = (CGObjectConnection) e2
									.nextElement();
							String snumorder = (String) cnx
									.getPropertyValue("NUMORDER");
							// A label already seen on another edge of this relation is reported,
							// but the edge still goes through the checks that follow.
							if (numorders.get(snumorder) != null) {
								Vector v = new Vector();
								v.addElement(r);
								v.addElement(concept);
								v.addElement(cnx);
								errorListPanel.addMessage(to_level_graph, v, 0,
										"contains duplicated edge labels", null);
								prop_avail = false;
							} else {
								numorders.put(snumorder, "");
							}
							// A label that is not an integer is reported, and the remaining checks
							// for that edge are skipped.
							int num_order = -1;
							try {
								num_order = Integer.parseInt(snumorder);
							} catch (Exception ex) {
								Vector v = new Vector();
								v.addElement(r);
								v.addElement(concept);
								v.addElement(cnx);
								String s = "precise edge order: edge label is not correct beetween "
										+ concept + " and " + r;
								errorListPanel.addMessage(to_level_graph, v, 0, s, null);
								if (prop_avail) {
									prop_avail = false;
								}
								continue;
							}
							// Example: arity 2 accepts labels 1 and 2, while 0 or 3 is out of
							// limits; label 2 reads signature element 1, because the vector is
							// zero-based.
							if (num_order < 1
									|| num_order > signature_prop.getArity()) {
								Vector v = new Vector();
								v.addElement(r);
								v.addElement(concept);
								v.addElement(cnx);
								String s = "precise edge order: edge label is out of limits beetween "
										+ concept + " and " + r;
								errorListPanel.addMessage(to_level_graph, v, 0, s, null);
								if (prop_avail) {
									prop_avail = false;
								}
								continue;
							}
							CGObject parameter = (CGObject) signature
									.elementAt(num_order - 1);
							TypeProperty parameterType = new TypeProperty(parameter);
							if (!hprop.isKindOf(conceptTypeProp, parameterType)) {
								Vector v = new Vector();
								v.addElement(r);
								v.addElement(concept);
								v.addElement(cnx);
								String s = "signature of relation type " + rt
										+ " is not respected: "
										+ conceptTypeProp + " is not a kind of "
										+ signature.elementAt(num_order - 1);
								errorListPanel.addMessage(to_level_graph, v, 0, s, null);
								if (prop_avail) {
									prop_avail = false;
								}
							}
						}
					}
				}
			}
		}
		return prop_avail;
	}

	/**
	 * Control correspondence links for a rule
	 * @param rule the rule to check
	 * 
	 * Each frontier concept must be linked by at most one correspondence link.
	 * Must have no banned type on each corres link
	 */
	private boolean controleCorresForRules(CGObject rule){
		// Stays true unless a frontier concept has several links or a link forms a banned type.
		boolean correct = true;
		FrontierProperty frontierprop = (FrontierProperty) rule.getProperty("FRONTIER");
		HierarchyProperty hprop = (HierarchyProperty) instance().getVocabulary().getProperty(
				"CONCEPT_TYPE_HIERARCHY");
		BannedTypesProperty bannedTypes = hprop.getBannedTypes();
		
		// A frontier concept may have at most one frontier neighbour; a concept with two or more
		// is reported together with all of them.
		Iterator<CGObject> cIt = frontierprop.getConceptIterator();
		// For each concept check uniqueness of correspondence link
		while (cIt.hasNext()){
			CGObject corresConcept = cIt.next();
			// Null entries from the iterator are skipped.
			if (corresConcept == null)
				continue;
			Vector adjacents = frontierprop.getAdjacents(corresConcept);
			if (adjacents.size()>1){
				Vector error = new Vector(adjacents);
				error.add(corresConcept);
				errorListPanel.addMessage(rule, error, 0,
						"Concept must be linked by at most one correspondance link", null);				
				correct = false;
			}
		}
		// Check type is not banned
		Iterator<CGObjectConnection> rIt = frontierprop.getEdgeIterator();
		Vector error=new Vector();
		while (rIt.hasNext()) {
			CGObjectConnection edge = rIt.next();
			System.out.println(edge.getSource()+" - "+edge.getTarget());
			Vector corresType = new Vector();
			corresType.addAll(edge.getSource().getType().getTypes());
			corresType.addAll(edge.getTarget().getType().getTypes());
			if (bannedTypes.isBanned(corresType)) {
				error = new Vector();
				error.add(edge.getSource());
				error.add(edge.getTarget());
				errorListPanel.addMessage(rule, error, 0,
						"Correspondance link make a banned type", null);				
				correct = false;

			}
		}
		return correct;
	}
	
	/**
	 * Control a hierarchy (3 types are managed: type, relation, nesting)
	 * @param num_hierarchy The number of the type hierarchy ( 0: type, 1: relation, 2: nesting)
	 */
	public boolean controlHierarchy(int num_hierarchy) {
		boolean ret = true;
		if (getVocabulary() == null)
			return false;
		// Starts a fresh message list. Each case first pulls changes from its open editor into the
		// vocabulary.
		errorListPanel.clearMessages();
		switch (num_hierarchy) {
		case 0:
			if (getConceptTypeEditor() != null)
				updateHierarchy(0);
			ret = controlConceptTypeHierarchy();
			if (ret) { // update display after so/sub check
				// The tree is redrawn and the success message added only after a successful check.
				h_tree[0].update();
				errorListPanel.addMessage(2, "Concept type hierarchy is correct", null);
			}
			break;
		case 1:
			if (getRelationTypeEditor() != null)
				updateHierarchy(1);
			// Relation signatures name concept types, so the concept hierarchy is checked first.
			// Its messages are then cleared, leaving only relation messages, and its result tells
			// controlRelationTypeHierarchy whether signatures can be verified.
			boolean ct_ok = controlConceptTypeHierarchy();
			errorListPanel.clearMessages(); // clean previous results
			ret = controlRelationTypeHierarchy(ct_ok);
			if (ret) { // update display after so/sub check
				h_tree[1].update();
				// Success is announced only when the concept hierarchy was also correct; otherwise
				// the warning that signatures were not verified stands alone.
				if (ct_ok) { // no error concerning upper concept type
					// hierarchy
					errorListPanel.addMessage(2, "Relation type hierarchy is correct", null);
				}
			}
			break;
		case 2:
			if (getNestingTypeEditor() != null)
				updateHierarchy(2);
			ret = controlNestingTypeHierarchy();
			if (ret) { // update display after so/sub check
				h_tree[2].update();
				errorListPanel.addMessage(2, "Nesting type hierarchy is correct", null);
			}
		}
		showErrorListPane();
		return ret;
	}
	
	/**
	 * Control Local : Works on current graph (which belongs to current set of graphs)
	 * 1 - Check vocabulary
	 * 2 - Update graphs, patterns and prototypes
	 * 3 - Check the graph w.r.t. the vocabulary
	 * If an erroneous element is found false is returned and the error is added to the error table
	 * 
	 */
	public boolean controlLocal() {
		// Vocabulary first. Then the open graphs are pulled into their sets, and only the graph in
		// the current tab is controlled.
		if ( ! controlVocabulary()) { 
			showErrorListPane();
			return false;
		}
		errorListPanel.clearMessages();
		updateGraphSet2();
		updatePatternSet2();
		updateProtoSet2();
		// getErrorTablePane returns errorListPanel, so this second clear discards the messages
		// added by the three updates.
		getErrorTablePane().clearMessages();
		if ( ! controlGraph(getCurrentGraph())) {
			showErrorListPane();
			return false;
		}
		// No summary message is added on success, unlike control.
		return true;
	}
	
	/**
	 * Check that all RELATION composed with concepts belong to the list of concept types for all modules
	 */
	protected boolean controlModules() {
		// Without a vocabulary the check fails.
		if(getVocabulary() == null)
			return false;
		HierarchyProperty ctprop = (HierarchyProperty) this.getVocabulary().getProperty("CONCEPT_TYPE_HIERARCHY");
		HierarchyProperty rtprop = (HierarchyProperty) this.getVocabulary().getProperty("RELATION_TYPE_HIERARCHY");
		HierarchyProperty ntprop = (HierarchyProperty) this.getVocabulary().getProperty("NESTING_TYPE_HIERARCHY");
		ModuleProperty moduleProp = (ModuleProperty) this.getVocabulary().getProperty("MODULES");
		// Without a MODULES property there is nothing to check.
		if(moduleProp == null)
			return true;
		boolean avail = true;
		// For every module, each relation type it lists must have every concept type of its
		// signature listed in the same module; a missing one is reported against the relation.
		Iterator i = moduleProp.getIterator();
		while(i.hasNext()) {
			CGObject module = (CGObject) i.next();
			TypeListProperty conceptsProp = (TypeListProperty) module.getProperty("CONCEPT_TYPE");
			Object[] relations =  (Object[])module.getPropertyValue("RELATION_TYPE");
			for(int ii = 0;ii < relations.length;ii++) {
				CGObject rel = rtprop.searchById( (String) relations[ii]);
				SignatureProperty sp = (SignatureProperty) rel.getProperty("signature");
				for(int iii = 0;iii < sp.getArity();iii++) {
					// Signature positions are numbered from 1, hence iii+1. Example: a binary
					// relation reads positions 1 and 2.
					String idType = (String)sp.getTypeIdAt(iii+1);
					if (!conceptsProp.contains(idType)) {
						Vector concerned_objs = new Vector();
						CGObject ct = ctprop.searchById(idType);
						concerned_objs.addElement(rel);
						errorListPanel.addMessage(1, concerned_objs, 0, "Concept type " + ct.getPropertyValue("LABEL") +
								" is referenced in relation " + rel.getPropertyValue("LABEL") + 
								" but doesn't belong to module " + module.getPropertyValue("LABEL") ,
								null);
						avail = false;
					}						
				}				
			}
		}
		return avail;
	}
	
	protected boolean controlNestingTypeHierarchy() {
		if (getVocabulary() == null)
			return false;
		// An open nesting type editor is copied into the vocabulary before checking.
		if (getHierarchyEditor(2) != null)
			updateHierarchy(2);
		HierarchyProperty h_prop = (HierarchyProperty) getVocabulary()
				.getProperty(h_prop_codes[2]);
		if (h_prop == null) {
			errorListPanel.addMessage(getVocabulary(), null, 0,
					"main property " + h_prop_codes[2] + " missing in "
							+ "nesting type hierarchy", null);
			return false;
		}
		// Runs every property of every nesting type. Any unavailable one stops the check before
		// the hierarchy itself is run.
		boolean prop_not_avail = false;
		Iterator k = h_prop.getIterator();
		while (k.hasNext()) {
			CGObject cgo = (CGObject) k.next();
			Object[] properties = cgo.getProperties();
			for (int j = 0; j < properties.length; j++) {
				CGObjectProperty property = (CGObjectProperty) properties[j];
				property.run();
				if (!property.available())
					prop_not_avail = true;
				Vector concerned_objs = new Vector();
				concerned_objs.addElement(cgo);
				errorListPanel.addMessage(2, concerned_objs, property, null);
			}
		}
		if (prop_not_avail)
			return false;
		h_prop.run();
		if (!h_prop.available()) {
			errorListPanel.addMessage(2, null, h_prop, null);
			return false;
		}
		// Checks module consistency down each branch, starting from the root's children; the
		// messages go to the panel.
		TreeNode r = h_prop.getRoot();
		Enumeration e = r.children();
		while (e.hasMoreElements()) {
			HierarchyProperty.HNode node = (HierarchyProperty.HNode) e.nextElement();
			controlNestingTypeModuleDependency(node); // check module consistency
		}
		// More than one maximal nesting type is a warning, not a failure.
		Vector roots = h_prop.getRoots();
		if (roots.size() > 1) {
			errorListPanel.addMessage(2, roots, 1,
					"Nesting type hierarchy contains more than one maximal element ("
							+ roots.size() + ")", null);
		}
		Vector edges = h_prop.getTransitiveEdges();
		// Transitive arcs get the same two actions as in the concept hierarchy, here for hierarchy
		// 2.
		final TransitiveReductionAction transitive_reduction = new TransitiveReductionAction(
				2);
		Enumeration e1 = edges.elements();
		while (e1.hasMoreElements()) {
			final CGObjectConnection cnx = (CGObjectConnection) e1
					.nextElement();
			Vector concerned = new Vector();
			concerned.addElement(cnx.getSource());
			concerned.addElement(cnx.getTarget());
			concerned.addElement(cnx);
			Vector actions = new Vector();
			actions.add(new AbstractAction("Remove it") {
				public void actionPerformed(ActionEvent e) {
					TallaTecEditor ed = editHierarchy(2, true, null);
					ed.remove(cnx);
				} // end actionPerformed
			});
			actions.add(transitive_reduction);
			errorListPanel
					.addMessage(
							2,
							concerned,
							1,
							"Redundant arc detected. Due to transitivity, it is unnecessary to keep it.",
							actions);
		}
		return true;
	}

    private boolean controlNestingTypeModuleDependency(HierarchyProperty.HNode parent) {
        // Without modules every nesting type is accepted.
        ModuleProperty moduleProp = (ModuleProperty) getVocabulary().getProperty("MODULES");
        if (moduleProp == null) return true;
        else {
            boolean correct = true;
            // The parent's DIMENSION value is the id of its module. An empty or missing id means
            // no module, and then the children are not compared with it but are still visited
            // below.
            String parent_id_module = (String) parent.cog.getPropertyValue("DIMENSION");
            CGObject parent_module = null;
            if (parent_id_module != null && parent_id_module.length() > 0) {
                parent_module = moduleProp.searchById(parent_id_module);
            }
            HierarchyProperty ctprop = (HierarchyProperty) getVocabulary().getProperty("CONCEPT_TYPE_HIERARCHY");
            HierarchyProperty rtprop = (HierarchyProperty) getVocabulary().getProperty("RELATION_TYPE_HIERARCHY");
            HierarchyProperty ntprop = (HierarchyProperty) getVocabulary().getProperty("NESTING_TYPE_HIERARCHY");
            for (Enumeration e = parent.children(); e.hasMoreElements(); ) {
                //for all children
                HierarchyProperty.HNode node = (HierarchyProperty.HNode) e.nextElement();
                // Under a parent with a module, the child must name a module, that module must
                // exist, and the concept, relation and nesting types listed in it are compared
                // with those of the parent module through the hierarchies' isKindOf. Identical
                // modules are not reported.
                if (parent_module != null) {
                    //the parent nesting type has a module: the child must have a compatible one
                    String child_id_module = (String) node.cog.getPropertyValue("DIMENSION");
                    System.out.println("child_id_module=" + child_id_module);
                    if (child_id_module == null || child_id_module.length() == 0) {
                        //no module was atached to the current nesting type
                        errorListPanel.addMessage(
                                0,
                                "A module must be attached to nesting type " +
                                        node.cog.getPropertyValue("LABEL") + " : the more general acceptable module is " +
                                        parent_module.getPropertyValue("LABEL"), null);
                        correct = false;
                    } else {
                        CGObject module = moduleProp.searchById(child_id_module);
                        if (module == null) {
                            //the referenced module can't be found
                            errorListPanel.addMessage(
                                    0,
                                    "A module is referenced by nesting type " +
                                            node.cog.getPropertyValue("LABEL") + " (module id=" + child_id_module + ") but the " +
                                            " module can't be found", null);
                            correct = false;
                        } else {
                            //verify that concept types belongs to a module are in the more general
                            // concept types defined into the parent module
                            TypeListProperty conceptsPropParent = ((TypeListProperty) parent_module.getProperty("CONCEPT_TYPE"));
                            // A TypeListProperty value is an array of type ids, resolved here
                            // through the matching hierarchy.
                            Object[] ids_parent = (Object[]) conceptsPropParent.getValue();
                            Vector<CGObject> parent_ct = new Vector<>();
                            for (int i = 0; i < ids_parent.length; i++) {
                                parent_ct.addElement(ctprop.searchById((String) ids_parent[i]));
                            }
                            TypeListProperty conceptsPropChild = (TypeListProperty) module.getProperty("CONCEPT_TYPE");
                            Object[] ids = (Object[]) conceptsPropChild.getValue();
                            for (int i = 0; i < ids.length; i++) {
                                CGObject cog = ctprop.searchById((String) ids[i]);
                                Vector<CGObject> v = new Vector<>();
                                v.addElement(cog);
                                if (!ctprop.isKindOf(parent_ct, v) && module != parent_module) {
                                    errorListPanel.addMessage(
                                            0,
                                            "concept type " + cog.getPropertyValue("LABEL") + " in module " + module.getPropertyValue("LABEL")
                                                    + " (ref. by nesting type " + node.cog.getPropertyValue("LABEL")
                                                    + ") must be subsumed by module " + parent_module.getPropertyValue("LABEL"), null);
                                }
                            }
                            //verify that relation types belongs to a module are in the more general
                            // relation types defined into the parent module
                            TypeListProperty relationsPropParent = ((TypeListProperty) parent_module.getProperty("RELATION_TYPE"));
                            ids_parent = (Object[]) relationsPropParent.getValue();
                            Vector<CGObject> parent_rt = new Vector<>();
                            for (int i = 0; i < ids_parent.length; i++) {
                                parent_rt.addElement(rtprop.searchById((String) ids_parent[i]));
                            }
                            TypeListProperty relationsPropChild = (TypeListProperty) module.getProperty("RELATION_TYPE");
                            ids = (Object[]) relationsPropChild.getValue();
                            for (int i = 0; i < ids.length; i++) {
                                CGObject cog = rtprop.searchById((String) ids[i]);
                                Vector<CGObject> v = new Vector<>();
                                v.addElement(cog);
                                if (!rtprop.isKindOf(parent_rt, v) && module != parent_module) {
                                    errorListPanel.addMessage(
                                            0,
                                            "relation type " + cog.getPropertyValue("LABEL") + " in module " + module.getPropertyValue("LABEL")
                                                    + " (ref. by nesting type " + node.cog.getPropertyValue("LABEL")
                                                    + ") must be subsumed by module " + parent_module.getPropertyValue("LABEL"), null);
                                }
                            }
                            //verify that nesting types belongs to a module are in the more general
                            // nesting types defined into the parent module
                            TypeListProperty nestingsPropParent = ((TypeListProperty) parent_module.getProperty("NESTING_TYPE"));
                            ids_parent = (Object[]) nestingsPropParent.getValue();
                            Vector<CGObject> parent_nt = new Vector<>();
                            for (int i = 0; i < ids_parent.length; i++) {
                                parent_nt.addElement(ntprop.searchById((String) ids_parent[i]));
                            }
                            TypeListProperty nestingsPropChild = (TypeListProperty) module.getProperty("NESTING_TYPE");
                            ids = (Object[]) nestingsPropChild.getValue();
                            for (int i = 0; i < ids.length; i++) {
                                CGObject cog = ntprop.searchById((String) ids[i]);
                                Vector<CGObject> v = new Vector<>();
                                v.addElement(cog);
                                if (!ntprop.isKindOf(v, parent_nt) && module != parent_module) {
                                    errorListPanel.addMessage(
                                            0,
                                            "nesting type " + cog.getPropertyValue("LABEL") + " in module " + module.getPropertyValue("LABEL")
                                                    + " (ref. by nesting type " + node.cog.getPropertyValue("LABEL")
                                                    + ") must be subsumed by module " + parent_module.getPropertyValue("LABEL"), null);
                                }
                            }
                        }
                    }
                }
                // The recursive call comes first so every child's subtree is examined, even
                // once correct is false.
                correct = controlNestingTypeModuleDependency(node) && correct;
            }
            return correct;
        }
    }

    //  ------------------------------------------------------------------>
    //  Contrôle le graphe de service
    //  ------------------------------------------------------------------>
    public boolean controlQueryGraph() {
        // The request graph is its own top graph and carries no graph_type, so the simple-graph
        // and marker checks do not apply to it.
        return controlGraph(qgraph, qgraph);
    }

    //  ------------------------------------------------------------------>
    //  Verifie les accolades dans une hiérarchie de relations
    //  ------------------------------------------------------------------>
    protected boolean controlRelationTypeHierarchy(boolean concept_type_hierarchy_ok) {
        if (getVocabulary() == null) return false;

        //  ---------------------------------------------------------->
        //  Si l'éditeur est déjà créé, je lui demande de se mettre à jour
        //  ---------------------------------------------------------->
        if (getHierarchyEditor(1) != null) {
            // Pulls edits from an open relation type editor into the vocabulary first.
            updateHierarchy(1);
        }
        //  ---------------------------------------------------------->
        //  Je vais voir si je trouve une propriété d'accolades de
        //  relation quelque part
        //  ---------------------------------------------------------->
        HierarchyProperty h_prop = (HierarchyProperty) getVocabulary().getProperty(h_prop_codes[1]);
        if (h_prop == null) {
            errorListPanel.addMessage(getVocabulary(),
                    null,
                    0,
                    "main property " + h_prop_codes[1] + " missing in relation type hierarchy", null);
            return false;
        }
        //  ---------------------------------------------------------->
        //  Vérification de la dispo des propriétés des types -> si les
        // arités ne sont pas disponibles, pas la peine d'aller plus loin
        //  ---------------------------------------------------------->
        boolean prop_not_avail = false;
        // Runs every property of every relation type and passes each to the panel; any unavailable
        // one stops the check.
        for (Iterator k = h_prop.getIterator(); k.hasNext(); ) {
            CGObject cgo = (CGObject) k.next();
            Object[] properties = cgo.getProperties();
            for (int j = 0; j < properties.length; j++) {
                CGObjectProperty property = (CGObjectProperty) properties[j];
                property.run();
                if (!property.available())
                    prop_not_avail = true;
                Vector concerned_objs = new Vector();
                concerned_objs.addElement(cgo);
                errorListPanel.addMessage(1,
                        concerned_objs,
                        property,
                        null);
            }
        }
        //  ---------------------------------------------------------->
        //  Si une des arités n'est pas disponible, pas la peine d'aller plus loin !!
        //  ---------------------------------------------------------->
        if (prop_not_avail == true) return false;
        else {
            //  ---------------------------------------------------------->
            //  Je demande au calculateur de propriété de construire pour moi
            //  les accolades
            //  ---------------------------------------------------------->
            h_prop.run();
            //  ---------------------------------------------------------->
            //  Si la hiérarchie n'est pas bonne, il faut s'arrêter là
            //  ---------------------------------------------------------->
            if (!h_prop.available()) {
                errorListPanel.addMessage(1, null, h_prop, null);
                return false;
            } else {
                Vector roots = h_prop.getRoots();
                // Roots are grouped by arity, keyed by the arity as a string, and more than one
                // root of the same arity is a warning. Example: roots of arity 2, 2 and 3 give one
                // warning, naming the two binary roots.
                Hashtable h = new Hashtable(); // key = arity  ; v= vector of relation type with the same arity
                //  ---------------------------------------------------------->
                //  Je vérifie qu'il n'y a qu'un seul élément maximal par arité
                //  ---------------------------------------------------------->
                for (int i = 0; i < roots.size(); i++) {
                    CGObject relationType = (CGObject) roots.elementAt(i);
                    SignatureProperty sp = (SignatureProperty) relationType.getProperty("signature");
                    Vector v = (Vector) h.get("" + sp.getArity());
                    if (v == null) {
                        v = new Vector();
                        h.put("" + sp.getArity(), v);
                    }
                    v.addElement(relationType);
                }
                for (Enumeration e = h.elements(); e.hasMoreElements(); ) {
                    Vector v = (Vector) e.nextElement();
                    if (v.size() > 1) {
                        String s = getStringArity((CGObject) v.elementAt(0));
                        errorListPanel.addMessage(
                                1,
                                v,
                                1,
                                s + " relation type hierarchy contains more than one maximal element (" + v.size() + ")", null);
                    }
                }

                //  ---------------------------------------------------------->
                //  Vérification de la compatibilité des signatures
                //  ---------------------------------------------------------->
                if (concept_type_hierarchy_ok) {
                    // Signature compatibility is checked down each branch, starting from the
                    // root's children.
                    TreeNode node = (TreeNode) h_prop.getRoot();
                    for (Enumeration e = node.children(); e.hasMoreElements(); ) {
                        HierarchyProperty.HNode node2 = (HierarchyProperty.HNode) e.nextElement();
                        if (!verifySignatureCompatibility(node2, h_prop))
                            prop_not_avail = true;
                    }
                } else {
                    // Without a correct concept hierarchy, signatures are not checked, and only a
                    // warning is added.
                    errorListPanel.addMessage(
                            1,
                            null,
                            1,
                            "Signatures can not be verified until concept type hierarchy is not correct", null);
                }

                //  ---------------------------------------------------------->
                //  Vérification des arêtes de transitivité (s'il en existe, on signale qu'on peut les enlever)
                //  ---------------------------------------------------------->
                Vector edges = h_prop.getTransitiveEdges();
                // Transitive arcs get the same two actions as in the concept hierarchy, here for
                // hierarchy 1.
                TransitiveReductionAction transitive_reduction = new TransitiveReductionAction(1);
                for (Enumeration e = edges.elements(); e.hasMoreElements(); ) {
                    final CGObjectConnection cnx = (CGObjectConnection) e.nextElement();
                    Vector concerned = new Vector();
                    concerned.addElement(cnx.getSource());
                    concerned.addElement(cnx.getTarget());
                    concerned.addElement(cnx);
                    Vector actions = new Vector();
                    actions.add(new AbstractAction("Remove it") {
                        public void actionPerformed(ActionEvent e) {
                            TallaTecEditor ed = editHierarchy(1, true, null);
                            ed.remove(cnx);
                        }
                    });
                    actions.add(transitive_reduction);
                    errorListPanel.addMessage(
                            1,
                            concerned,
                            1,
                            "Redundant arc detected. Due to transitivity, it is unnecessary to keep it.", actions);
                }

                // Extra roots and transitive arcs are warnings; only signature errors make the
                // result false at this point.
                return !prop_not_avail;
            }
        }
    }

    protected boolean controlRule(CGObject rule) {
        //  ---------------------------------------------------------->
        //  Partie hypothèse
        //  ---------------------------------------------------------->
        boolean prop_avail = true;
        // A concept-relation edge (nature 12) must not join the hypothesis to the conclusion. A
        // vertex without a CONCLUSION value counts as hypothesis.
        SGGraphProperty gprop = (SGGraphProperty) rule.getProperty("GRAPH_PROPERTY");
        for (Iterator k = gprop.getEdgeIterator(); k.hasNext(); ) {
            CGObjectConnection cnx = (CGObjectConnection) k.next();
            if (cnx.getNature() == 12) {
                Boolean sourceConc = (Boolean) cnx.getSource().getPropertyValue("CONCLUSION");
                Boolean targetConc = (Boolean) cnx.getTarget().getPropertyValue("CONCLUSION");
                boolean b1 = sourceConc != null && sourceConc.booleanValue() == true;
                boolean b2 = targetConc != null && targetConc.booleanValue() == true;
                if (b1 != b2) {
                    Vector concerned_objs = new Vector();
                    concerned_objs.addElement(cnx);
                    concerned_objs.addElement(cnx.getSource());
                    concerned_objs.addElement(cnx.getTarget());
                    errorListPanel.addMessage(rule,
                            concerned_objs,
                            0,
                            "Connections between concept and relation are forbidden throw hypothesis and conclusion", null);
                    prop_avail = false;
                }
            }
        }
        //  ---------------------------------------------------------->
        //  Vérifie la cohérence des liens de coréférence (même partie)
        //  ---------------------------------------------------------->
        CorefProperty corefprop = (CorefProperty) rule.getProperty("COREF");
        // Coreference links (nature 13) must join two concepts in the same part. When an end is
        // not a concept, the message names just one of the wrong ends.
        if (corefprop != null) {
            for (Iterator k = corefprop.getEdgeIterator(); k.hasNext(); ) {
                CGObjectConnection cnx = (CGObjectConnection) k.next();
                if (cnx.getNature() == 13) {
                    //the endpoints are both concepts
                    if ((cnx.getSource().getNature() != 1) ||
                            (cnx.getTarget().getNature() != 1)) {
                        Vector concerned_cog = new Vector();
                        if (cnx.getSource().getNature() != 1) {
                            concerned_cog.addElement(cnx.getSource());
                        } else {
                            concerned_cog.addElement(cnx.getTarget());
                        }
                        errorListPanel.addMessage(rule,
                                concerned_cog,
                                0,
                                "Coreference link is only allowed between concepts", null);
                        prop_avail = false;
                    }
                    //the endpoints are either both in th hypothesis, or both in the conclusion
                    Boolean sourceConc = (Boolean) cnx.getSource().getPropertyValue("CONCLUSION");
                    Boolean targetConc = (Boolean) cnx.getTarget().getPropertyValue("CONCLUSION");
                    boolean b1 = sourceConc != null && sourceConc.booleanValue() == true;
                    boolean b2 = targetConc != null && targetConc.booleanValue() == true;
                    if (b1 != b2) {
                        Vector concerned_cog = new Vector();
                        concerned_cog.addElement(cnx);
                        concerned_cog.addElement(cnx.getSource());
                        concerned_cog.addElement(cnx.getTarget());
                        errorListPanel.addMessage(rule,
                                concerned_cog,
                                0,
                                "Coreference is not possible between hypothesis and conclusion: use frontier link instead", null);
                        prop_avail = false;
                    }
                }
            }
        }
        FrontierProperty frontierprop = (FrontierProperty) rule.getProperty("FRONTIER");
        // Frontier links (nature 14) must join two concepts, one in the hypothesis and one in the
        // conclusion.
        if (frontierprop != null) {
            for (Iterator k = frontierprop.getEdgeIterator(); k.hasNext(); ) {
                CGObjectConnection cnx = (CGObjectConnection) k.next();
                if (cnx.getNature() == 14) {
                    //the endpoints are both concepts
                    if ((cnx.getSource().getNature() != 1) ||
                            (cnx.getTarget().getNature() != 1)) {
                        Vector concerned_cog = new Vector();
                        if (cnx.getSource().getNature() != 1) {
                            concerned_cog.addElement(cnx.getSource());
                        } else {
                            concerned_cog.addElement(cnx.getTarget());
                        }
                        errorListPanel.addMessage(rule,
                                concerned_cog,
                                0,
                                "Frontier link is only allowed between concepts", null);
                        prop_avail = false;
                    }
                    //one endpoint is in the conclusion, the other in the hypothesis
                    Boolean sourceConc = (Boolean) cnx.getSource().getPropertyValue("CONCLUSION");
                    boolean sourceIsConc = sourceConc != null && sourceConc.booleanValue() == true;
                    Boolean targetConc = (Boolean) cnx.getTarget().getPropertyValue("CONCLUSION");
                    boolean targetIsConc = targetConc != null && targetConc.booleanValue() == true;
                    if ((targetIsConc && sourceIsConc) ||
                            (!targetIsConc && !sourceIsConc)) {
                        Vector concerned_cog = new Vector();
                        concerned_cog.addElement(cnx);
                        concerned_cog.addElement(cnx.getSource());
                        concerned_cog.addElement(cnx.getTarget());
                        errorListPanel.addMessage(rule,
                                concerned_cog,
                                0,
                                "Frontier link is only allowed between hypothesis and conclusion", null);
                        prop_avail = false;
                    }
                }
            }
            return prop_avail;
        }
        return prop_avail;
    }

    public boolean controlVocabulary() {
        // Without a vocabulary the result is false and no message is added.
        if (getVocabulary() == null) return false;
        // The three hierarchies are checked in order, stopping at the first failure. Before each
        // check its open editor is pulled in, and after success its tree is redrawn.
        errorListPanel.clearMessages();
        //  ---------------------------------------------------------->
        //  Contrôle de la hiérarchie de types de concepts
        //  ---------------------------------------------------------->
        //  ---------------------------------------------------------->
        //  S'il y a un éditeur, il faut le mettre à jour pour prendre
        //  en compte les modifications
        //  ---------------------------------------------------------->
        if (getConceptTypeEditor() != null) {
            updateHierarchy(0);
        }
        boolean b = controlConceptTypeHierarchy();
        if (b == false) return false;
        h_tree[0].update();
        //  ---------------------------------------------------------->
        //  Contrôle de la hiérarchie de types de relations
        //  ---------------------------------------------------------->
        if (getRelationTypeEditor() != null) {
            updateHierarchy(1);
        }
        // true is passed because the concept hierarchy has just passed, so signatures can be
        // verified.
        b = controlRelationTypeHierarchy(true);
        if (b == false) return false;
        h_tree[1].update();

        //  ---------------------------------------------------------->
        //  Contrôle de la hiérarchie de types d'emboitements
        //  ---------------------------------------------------------->
        if (getNestingTypeEditor() != null) {
            updateHierarchy(2);
        }
        AppliInformationProperty appliInfoProp = (AppliInformationProperty) ProfileHandler.instance().getProperty("general", "application_info");
        // The nesting hierarchy is checked only when the application allows nesting or has no
        // application entry.
        if (appliInfoProp == null || appliInfoProp.nestingAllowed()) {
            b = controlNestingTypeHierarchy();
            if (b == false) return false;
            h_tree[2].update();
        }
        //  ---------------------------------------------------------->
        //  Contrôle des modules
        //  ---------------------------------------------------------->
        if ((appliInfoProp == null || appliInfoProp.moduleAllowed())
                && controlModules() == false) {
            return false;
        }

        // After a successful check, the labels and display texts of the graphs are refreshed from
        // the vocabulary.
        refreshGraphs();
        return true;
    }

    //  ------------------------------------------------------------------>
    //  Editeur de graphe binaire
    //  ------------------------------------------------------------------>
    public TallaTecEditor createBinaryRelationEditor() {
        //  ---------------------------------------------------------->
        //  Editeur
        //  ---------------------------------------------------------->
        TallaTecEditor editor = new TallaTecEditor("a graph with binary relations");
        //  ---------------------------------------------------------->
        //  Crée le factory à installer dans l'éditeur
        //  ---------------------------------------------------------->
        editor.addFactory(new ConceptFactory());
        //  ---------------------------------------------------------->
        //  Crée le gestionnaire de connexions des relations binaires
        //  ---------------------------------------------------------->
        editor.addConnectionHandler(new BinaryRelationConnection());
        //  ---------------------------------------------------------->
        //  L'éditeur traite le dessin, la sélection et l'édition des objets
        //  représentés par le graphe
        //  ---------------------------------------------------------->
        new TallatecJGraph(editor);
        //  ---------------------------------------------------------->
        //  Ajout d'un listener sur l'éditeur
        //  ---------------------------------------------------------->
        editor.addListener(this);
        // The TallatecJGraph built above is not kept here, so only its construction with the editor
        // matters. This manager is registered to receive the editor's events.
        return editor;
    }

    protected JPanel createGraphSetPanel() {
        final JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());

        // The tree shows the roots of the fact hierarchy; graphJTree keeps it for updateGraphTree.
        HierarchyProperty hp = (HierarchyProperty)
                getGraphSet().getProperty("GRAPH_HIERARCHY");
        final GraphJTree tree = new GraphJTree(hp.getRoots());
        graphJTree = tree;

        JScrollPane scrollPane = new JScrollPane(tree);
        panel.add(scrollPane, BorderLayout.CENTER);
        final JLabel label = new JLabel();
        panel.add(label, BorderLayout.SOUTH);
        label.setFont(new java.awt.Font("SansSerif", 0, 11));
        MouseListener ml = new MouseAdapter() {
            // Pressing on a row shows that node's text in the bottom label.
            public void mousePressed(MouseEvent e) {

                int selRow = tree.getRowForLocation(e.getX(), e.getY());
                TreePath selPath = tree.getPathForLocation(e.getX(), e.getY());
                if (selRow != -1) {
                    TreeNode node = (TreeNode) selPath.getLastPathComponent();
                    label.setText("" + node);
                }

            }

            // A single right click, or the platform popup trigger, selects the row and shows the
            // node menu; a double left click opens the graph.
            public void mouseReleased(MouseEvent e) {
                int selRow = tree.getRowForLocation(e.getX(), e.getY());
                TreePath selPath = tree.getPathForLocation(e.getX(), e.getY());
                if (selRow != -1) {
                    if (e.getClickCount() == 1 &&
                            (SwingUtilities.isRightMouseButton(e) || e.isPopupTrigger())) {
                        tree.setSelectionPath(selPath);
                        JPopupMenu menu =
                                EditorMenuFactory.instance().createTreeNodePopupMenu(tree, selPath, false);
                        menu.show(tree, e.getX(), e.getY());
                    } else if (e.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(e)) {
                        DefaultMutableTreeNode node = (DefaultMutableTreeNode) selPath.getLastPathComponent();
                        // Clicks on rows whose user object is not a graph are ignored.
                        if (node.getUserObject() == null || !(node.getUserObject() instanceof CGObject)) {
                            return;
                        }
                        CGObject graph = (CGObject) node.getUserObject();
                        // When a tab is already open for the graph, full or reduced, it is
                        // selected instead of a second editor being opened.
                        if (EditorManager.instance().selectGraphEditor(graph)) {
                            return;
                        }
                        SGGraphProperty gprop = (SGGraphProperty) graph.getProperty("GRAPH_PROPERTY");
                        FactGraphEditorProperty gep = (FactGraphEditorProperty)
                                ProfileHandler.instance().getProperty("general", "fact_graph_editor");
                        // Above the profile's vertex limit, a reduced view is opened around the
                        // first concept the property yields; the loop runs exactly once. Example:
                        // with a limit of 100, a graph of 150 vertices opens reduced, with
                        // show_neighbors set.
                        if (gprop.getVertexCount() > gep.getPreferredWholeGraphEditionLimit()) {
                            // graph too large: open a reduced view around its first concept
                            Hashtable selection = new Hashtable();
                            Iterator it = gprop.getConceptIterator();
                            for (int i = 0; i < 1; i++) {
                                CGObject concept = (CGObject) it.next();
                                selection.put(
                                        concept.getId(),
                                        concept);
                            }
                            EditorManager.instance().editReducedGraph(graph, true, selection);
                            return;
                        }
                        // Fact graphs open with a blue tab and the mnemonic F.
                        TallaTecEditor editor = EditorManager.instance().editGraph(graph, true, Color.blue, 'F', null);
                        if (editor != null) {
                            EditorManager.instance().selectGraphEditor(graph);
                        }

                    }
                }
            }
        };
        tree.addMouseListener(ml);
        return panel;
    }

  public Component createMainUIComponent(Frame mainFrame)
  {
    this.mainFrame = mainFrame;
    // The left-side panes start with a text shown while nothing is loaded.
    hierarchyTabbedPane = new TallatecTabbedPane(
        SwingConstants.LEFT, "no vocabulary loaded");
    graphTabbedPane = new TallatecTabbedPane(SwingConstants.LEFT, "no graph loaded");
    editorTabbedPane = new EditorTabbedPane();
    // The right-click popup closes the currently selected tab.
    editorTabbedPane.addMouseListener(
      new MouseAdapter()
      {
        public void mousePressed(MouseEvent e) {
          if (SwingUtilities.isRightMouseButton(e)) {
            JPopupMenu menu = new JPopupMenu();
            menu.add(
                new AbstractAction("Close this tab") {
                  public void actionPerformed(ActionEvent e) {
                    editorTabbedPane.remove(editorTabbedPane.getSelectedIndex());
                  }
                }
                );
            menu.show(editorTabbedPane, e.getX(), e.getY());
          }
        }
      }
      );
    execTabbedPane = new TallatecTabbedPane(SwingConstants.BOTTOM, "coucou");

    errorListPanel = new MessageTablePanel(Color.red);
    resultListPanel = new MessageTablePanel(Color.darkGray);

    ToolsPermissionsProperty toolsPermProp = (ToolsPermissionsProperty)ProfileHandler.instance()
        .getProperty("permission", "tools_permissions");

    // instance() returns this same manager, so these are the two panels just created.
    execTabbedPane.addTab("Results", instance().getResultListPane());
    execTabbedPane.addTab("Errors", instance().getErrorTablePane());

    resourceTPane = new TallatecTabbedPane(
        SwingConstants.TOP, "no resource loaded");

    //ajout de languageSelectorPanel et moduleSelectorPanel


    JPanel p = new JPanel(new BorderLayout());
    p.add(hierarchyTabbedPane, BorderLayout.CENTER);
    JPanel selectorPanel = new JPanel(new VerticalFlowLayout());
    p.add(selectorPanel, BorderLayout.NORTH);
    selectorPanel.add(createLanguageSelectorPanel());
    selectorPanel.add(createModuleSelectorPanel());
    resourceTPane.addTab("Vocabulary", p, "contains types hierarchies");


    EditorPermissionsProperty permProp = (EditorPermissionsProperty)
    ProfileHandler.instance().getProperty("permission", "editors_permissions");

    // The Graphs tab exists only when there is no permission entry or facts or rules may be
    // changed.
    if (permProp == null || permProp.allowChangeFacts() || permProp.allowChangeRules()) {
      resourceTPane.addTab("Graphs", graphTabbedPane, "contains graphs");
    }
    resourceTPane.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);

    // The resource side takes a quarter of any extra width. The divider starts at 250 pixels, the
    // value that expandResourcePanel restores and isResourcePanelExpanded tests.
    jSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
    jSplitPane.setResizeWeight(0.25);
    jSplitPane.setOneTouchExpandable(true);
    jSplitPane.add(resourceTPane, "top");
    jSplitPane.add(editorTabbedPane, "bottom");
    jSplitPane.setDividerLocation(250);

    // A resize weight of 1.0 gives all extra height to the editing area, so the message tabs keep
    // their size; a location of -1 sets the divider from the components' preferred sizes.
    jSplitPane2 = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
    jSplitPane2.setResizeWeight(1.0);
    jSplitPane2.setOneTouchExpandable(true);
    jSplitPane2.add(jSplitPane, "top");
    execTabbedPane.setPreferredSize(new Dimension(600, 100));
    jSplitPane2.add(execTabbedPane, "bottom");
    jSplitPane2.setDividerLocation(-1);

    return jSplitPane2;
  }

  /**
   * create a graph that is the reduction of <i>graph</i> according to a given
   * selection (graph coreferences are updated).
   *
   */
  protected CGObject createReducedGraph
  (CGObject graph, boolean show_neighbors, Hashtable selection) {
    // reduce the graph properties
    SGGraphProperty gprop = (SGGraphProperty)graph.getProperty("GRAPH_PROPERTY");
    // show_neighbors becomes the second argument of reducedProperty: 1 when true, 0 when false.
    SGGraphProperty reduced_gprop = gprop.reducedProperty(
        selection, show_neighbors?1:0);
    // create the new graph
    CGObject new_graph = new CGObject();
    // create ID
    new_graph.addProperty(new StringProperty("ID", graph.getId()+"(r)", null));
    // nature
    new_graph.addProperty(new NatureProperty(7));
    // nature
    new_graph.addProperty(
        new StringProperty("graph_type", "fact", "nature of the graph"));
    // set
    CGObjectProperty setprop = graph.getProperty("set");
    // The original graph's set property, if any, is added to the reduced graph as well.
    if (setprop != null)
      new_graph.addProperty(setprop);
    // update displayed text
    new_graph.addProperty(
        new StringProperty(
            "DISPLAY_TEXT", graph.getId()+"(r)", "displayed text"));
    // update the label
    new_graph.addProperty(
        new StringProperty(
            "LABEL", graph.getId()+"(r)", "graph label"));
    // update the corefs
    CorefProperty corefProp = (CorefProperty)graph.getProperty("COREF");
    // The coreference property is reduced to the coreferent concepts that remain in the reduced
    // graph.
    Hashtable selection_extended = new Hashtable();
    for (Iterator i = corefProp.getConceptIterator(); i.hasNext();) {
      CGObject cog = (CGObject)i.next();
      if (reduced_gprop.searchConceptById(cog.getId()) != null)
        selection_extended.put(cog.getId(), cog);
    }
    // The REDUCED flag lets displayGraph, editGraphAt and the update*Set2 methods treat this graph
    // as a view of another.
    new_graph.addProperty(corefProp.reducedProperty(selection_extended));
    // add flag
    new_graph.addProperty(new BooleanProperty("REDUCED", true, ""));
    // add the reduced graph property
    new_graph.addProperty(reduced_gprop);
    // return the reduced graph
    return new_graph;
  }

  protected JPanel createLanguageSelectorPanel()
  {
    // Created once and kept hidden until setVocabulary shows it.
    if (languageSelectorPanel == null) {
      languageSelectorPanel = new LanguageSelectorPanel();
      languageSelectorPanel.setVisible(false);
    }
    return languageSelectorPanel;
  }

  protected JPanel createModuleSelectorPanel()
  {
    // Created once and kept hidden until setVocabulary shows it.
    if (moduleSelectorPanel == null) {
      moduleSelectorPanel = new ModuleSelectorPanel();
      moduleSelectorPanel.setVisible(false);
    }
    return moduleSelectorPanel;
  }

  protected JList createModuleList() {
    // Lists the vocabulary's modules in iteration order, one selectable at a time.
    ModuleProperty moduleProp =
        (ModuleProperty)getVocabulary().getProperty("MODULES");
    DefaultListModel listModel = new DefaultListModel();
    for (Iterator i = moduleProp.getIterator(); i.hasNext();) {
      listModel.addElement(i.next());
    }
    final JList jList = new JList(listModel);
    jList.setCellRenderer(new ModuleRenderer() {
    });
    jList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    jList.addListSelectionListener(
        new ListSelectionListener() {
          public void valueChanged(ListSelectionEvent e) {
            CGObject module = (CGObject)jList.getSelectedValue();
            if (module == null)
              return;
          }
        }
    );
    jList.addMouseListener(
        new MouseAdapter() {
          public void mouseClicked(MouseEvent e) {
            if (jList.getSelectedIndex()>=0 && !SwingUtilities.isRightMouseButton(e))
            if (e.isPopupTrigger()) {}
          }

          // A single right click, or the popup trigger, on a selected module offers editing it or
          // creating a new one.
          public void mouseReleased(MouseEvent e) {
            Font menuFont =          new Font("SansSerif",Font.PLAIN,11);
            if (jList.getSelectedIndex()>=0 &&
                e.getClickCount() == 1 &&
                (SwingUtilities.isRightMouseButton(e) ||
                    (e.isPopupTrigger()))) {
              JPopupMenu menu = new JPopupMenu();
              menu.add(
                  new AbstractAction("Edit module...", null) {
                    public void actionPerformed(ActionEvent evt) {
                      CGObject module = (CGObject)jList.getSelectedValue();
                      editModule(module);
                    }
                  }).setFont(menuFont);
              menu.addSeparator();
              menu.add(
                  new AbstractAction("New module", null) {
                    public void actionPerformed(ActionEvent evt) {
                      ModuleProperty moduleProp =
                          (ModuleProperty)getVocabulary().getProperty("MODULES");
                      // num is incremented before each lookup, so new_module1, new_module2 and so
                      // on are tried until no module has that label. Example: with new_module1 and
                      // new_module2 present, the new label is new_module3.
                      int num = 0;
                      while (moduleProp.searchByLabel(
                          "new_module"+(++num))!=null);
                      CGObject new_module =
                          moduleProp.createModule("new_module"+num);
                      // The new module starts with empty concept, relation and nesting type lists,
                      // the properties that the controls and updateModuleDisplay read.
                      new_module.addProperty(
                          new TypeListProperty("CONCEPT_TYPE", new Hashtable()));
                      new_module.addProperty(
                          new TypeListProperty("RELATION_TYPE", new Hashtable()));
                      new_module.addProperty(
                          new TypeListProperty("NESTING_TYPE", new Hashtable()));
                      // The module is added to both the list and the selector, then opened in a
                      // module tab.
                      listModel.addElement(
                          new_module);
                      moduleSelectorPanel.addModule(new_module);
                      editModule(new_module);
                    }
                  }).setFont(menuFont);
              menu.show(jList, e.getX(), e.getY());
            }
          }
        }
    );
    return jList;
  }

  protected JTable createIndividualTable() {
    return new JTable();
  }

  protected JPanel createRulePanel()
  {
    // Same layout as the Facts tab, but the tree shows the roots of the rule hierarchy.
    JPanel panel = new JPanel();
    panel.setLayout(new BorderLayout());
    // get the root of the rule graph hierarchy
    HierarchyProperty hp = (HierarchyProperty)
    getGraphSet().getProperty("RULE_HIERARCHY");
    // get a vector of the roots
    Vector roots = hp.getRoots();
    // construction du JTree
    final GraphJTree tree = new GraphJTree(roots);
    // on place le JTree dans un JScrollPane
    JScrollPane scrollpane = new JScrollPane(tree);
    // on ajoute le JScrollPane
    panel.add(scrollpane, BorderLayout.CENTER);

    // a label in which we display the path name of the selected rule
    // (used to help selecting a node...)
    final JLabel label = new JLabel();
    panel.add(label, BorderLayout.SOUTH);
    label.setFont(new Font("SansSerif",Font.PLAIN,11));

    // gestion des evenement souris sur le JTree
    MouseListener ml = new MouseAdapter() {
      public void mousePressed(MouseEvent e) {
        int selRow = tree.getRowForLocation(e.getX(), e.getY());
        TreePath selPath = tree.getPathForLocation(e.getX(), e.getY());
        // display the path in the label
        if (selRow != -1) {
          TreeNode node = (TreeNode)selPath.getLastPathComponent();
          label.setText(node+"");
        }
      }
      public void mouseReleased(MouseEvent e) {
        // retrouver l'item selectionne
        int selRow = tree.getRowForLocation(e.getX(), e.getY());
        TreePath selPath = tree.getPathForLocation(e.getX(), e.getY());
        if(selRow != -1) {
          if(e.getClickCount() == 1 &&
              (SwingUtilities.isRightMouseButton(e) || (e.isPopupTrigger()))) {
            // selection
            tree.setSelectionPath(selPath);
            // build popup
            JPopupMenu menu =
                EditorMenuFactory.instance().createTreeNodePopupMenu(
                    tree, selPath, true);
            menu.show(tree, e.getX(), e.getY());
          }  else if(e.getClickCount() == 2 &&
              SwingUtilities.isLeftMouseButton(e)) {
            DefaultMutableTreeNode node =
                (DefaultMutableTreeNode)selPath.getLastPathComponent();
            if ((node.getUserObject() != null) &&
                (node.getUserObject() instanceof CGObject)) {
              CGObject graph = (CGObject)node.getUserObject();
              // Rules open whole, in green with the mnemonic R, with no size limit.
              TallaTecEditor editor =
                  editGraph(graph, true, Color.green, 'R', null);

              if (editor != null)
                instance().selectGraphEditor(graph);
            }
          }
        }
      }
    };

    // add listener to tree and to panel
    // (because mouse clicks on blanks do not go to tree)
    tree.addMouseListener(ml);
    panel.addMouseListener(ml);

    // retour du panel
    return panel;
  }

  public TallaTecEditor decorateEd(CGObject graph, String propertyName) {
  TallaTecEditor editor = null;
    // Builds an empty editor whose factories and connection handlers set what the user can create.
    // Graphs of nature 5 or 7 get concepts, relations, nested graphs, concept-relation and
    // coreference links; rules get the rule variants plus frontier links; the vocabulary (nature
    // 9) gets the editor of the hierarchy named by propertyName.
    switch(graph.getNature()) {
    case 5:
    case 7:
        // get profile
        FactGraphEditorProperty gep = (FactGraphEditorProperty)
        ProfileHandler.instance().getProperty("general", "fact_graph_editor");
        editor = new TallaTecEditor((String)graph.getPropertyValue("LABEL"));
        editor.addFactory(new ConceptFactory());
        editor.addFactory(new RelationFactory());
        editor.addFactory(new NestedGraphFactory());
        editor.addConnectionHandler(new ConceptRelationConnection());
        editor.addConnectionHandler(new CorefConnection());
        // Grid and selectability come from the fact graph editor profile; rule editors keep the
        // editor's defaults.
        editor.setGrid(gep.showGrid());
        editor.setSelectable(gep.selectable());
        break;

    case 8:
        editor = new TallaTecEditor((String)graph.getPropertyValue("LABEL"));
        editor.addFactory(new ConceptRuleFactory());
        editor.addFactory(new RelationRuleFactory());
        editor.addFactory(new NestedGraphFactory());
        editor.addConnectionHandler(new ConceptRelationRuleConnection());
        editor.addConnectionHandler(new CorefConnection());
        editor.addConnectionHandler(new FrontierConnection());
        break;
    case 9:
      HierarchyEditorProperty hep = (HierarchyEditorProperty)
      ProfileHandler.instance().getProperty("general", "vocabulary_editors");
      if (propertyName.equals("CONCEPT_TYPE_HIERARCHY")) {
        editor = new TallaTecEditor("concept type hierarchy");
        editor.addFactory(new ConceptTypeFactory());
        editor.addFactory(new BannedTypeFactory());
        editor.addConnectionHandler(new KindOfConnection());
        editor.addConnectionHandler(new BanConnection());
        // Each hierarchy reads its own grid and selection settings, by the same index as
        // h_prop_codes.
        editor.setGrid(hep.showGrid(0));
        editor.setSelectable(hep.selectable(0));
      } else if (propertyName.equals("RELATION_TYPE_HIERARCHY")) {
        editor = new TallaTecEditor("relation type hierarchy");
        editor.addFactory(new RelationTypeFactory());
        editor.addConnectionHandler(new KindOfConnection());
        editor.setGrid(hep.showGrid(1));
        editor.setSelectable(hep.selectable(1));
      } else if (propertyName.equals("NESTING_TYPE_HIERARCHY")) {
        editor = new TallaTecEditor("nesting type hierarchy");
        editor.addFactory(new NestedGraphTypeFactory());
        editor.addConnectionHandler(new KindOfConnection());
        editor.setGrid(hep.showGrid(2));
        editor.setSelectable(hep.selectable(2));
      }
    }
    // create the JGraph object
    new TallatecJGraph(editor);
    return editor;
  }

  public void dirtyGraphSet() { docManager.dirtyGraphSet(); }
  public void dirtyVocabulary() { docManager.dirtyVocabulary(); }

/* ----------------------------------------------------------------------------
 * fr.prineno.rcr.tallatec.appli.EditorManager.displayGraph
 * ----------------------------------------------------------------------------
 * Description:
 *   Display a graph in the given editor, together with the graphs nested
 *   in it and the co-reference and frontier links between its concepts.
 *   For a rule, the split between hypothesis and conclusion is also set.
 * ---------------------------------------------------------------------------- */
	public void displayGraph(CGObject graph, TallaTecEditor ed) {
		// Uses the loaded graph set.
		displayGraph(graph, docManager.getGraphSet(), ed);
	}

	/** displays a graph of this graph set */
	public void displayGraph(CGObject graph, CGObject graphSet, TallaTecEditor ed) {

                // compute the bounds of the conclusion and of the hypothesis,
                // used to place the split of a rule
		int topConclusionLimit = -1;
		// -1 means that no vertex has been seen yet. The conclusion limits keep the smallest y and
		// x of conclusion vertices, the hypothesis limits the largest y and x of the others; the
		// rule split is placed from them at the end.
		int leftConclusionLimit = -1;
                int bottomHypothesisLimit = -1;
                int rightHypothesisLimit = -1;

                // Conclusion vertices, kept so they can be moved below or beside the split when
                // the two parts overlap.
                Vector conclusion_vertices = new Vector();

                // nature 8 is a rule
                HierarchyProperty ghprop = (HierarchyProperty) graphSet.getProperty(
                        (graph.getNature() == 8) ? 
                                "RULE_HIERARCHY" : "GRAPH_HIERARCHY");


		// The request graph and reduced views leave the editor's partial mode as it is. Any other
		// graph makes the editor partial when it is not a root of its hierarchy, as a nested graph
		// shown alone is not.
		Boolean reducedValue = (Boolean) graph.getPropertyValue("REDUCED");
		boolean reduced = (reducedValue != null) && reducedValue.booleanValue();
		Boolean qg = (Boolean) graph.getPropertyValue("REQUEST_GRAPH");
                if (! (qg != null && qg.booleanValue()))
    		    if (!reduced) {
                        // update partial status of editor
                        ed.setPartial(! ghprop.isRoot(graph));

            		}
		// determine the set of defined co-references
		CorefProperty corefProp = null;
		FrontierProperty frontierProp = null;
		CGObject root_graph = null;
		String graph_id = graph.getId(); 
		String whole_graph_id = graph_id;
		// For a reduced view, the whole graph is the part of the id before "(r)"; g12(r) gives
		// g12, which is then looked up in the hierarchy.
		if(reduced) {
			whole_graph_id = graph_id.substring(0, 
					graph_id.indexOf("(r)"));
			root_graph = ghprop.searchById(whole_graph_id);
		}
		// Coreference and frontier links are kept on root graphs. A root uses its own. A non-root
		// graph borrows them from the first root it is a primitive kind of, adding them to itself.
		// A reduced view takes the whole graph's coreference only.
		if(ghprop.isRoot(graph)) {
			corefProp = (CorefProperty) graph.getProperty(
						                            "COREF");
			if(graph.getNature() == 8)
				frontierProp = (FrontierProperty) graph.getProperty(
                                                "FRONTIER");
		} else {
			if(!reduced) {
				Vector roots = ghprop.getRoots();
				Enumeration e = roots.elements();
				boolean found = false;
				while(e.hasMoreElements()) {
					root_graph = (CGObject) e.nextElement();
					if(ghprop.isPrimitiveKindOf(graph, root_graph)) {
						found = true;
						break;
					}
				}
				if(found) {
					corefProp = (CorefProperty) root_graph.getProperty(
							                                "COREF");
					graph.addProperty(corefProp);
					if(graph.getNature() == 8) {
						frontierProp = (FrontierProperty) 
	                                            root_graph.getProperty("FRONTIER");	
						graph.addProperty(frontierProp);       
					}
				}
			} else {
				corefProp = (CorefProperty) root_graph.getProperty(
						                                "COREF");
			}
		}

		// Search in hierarchy the sub-graph
		Iterator depthIt; 
		// Depth-first list of the graph and the graphs below it, started from the whole graph for
		// a reduced view; when the hierarchy yields nothing, the graph alone is shown.
		if(reduced) {
			whole_graph_id = graph_id.substring(0, 
					graph_id.indexOf("(r)"));
			depthIt = ghprop.getDepthFirstIterator(whole_graph_id);
		} else 
			depthIt = ghprop.getDepthFirstIterator(graph_id);
		if(depthIt == null || ! depthIt.hasNext()) {
			Vector v = new Vector();
			v.addElement(graph);
			depthIt = v.iterator();
		}
		// the nested graphs come before the graphs that nest them, so their vertices can be grouped
		Vector depthOrder = new Vector();
		while(depthIt.hasNext())
			depthOrder.insertElementAt(depthIt.next(), 0);
		depthIt = depthOrder.iterator();

		Hashtable vertices2group = new Hashtable();
		Hashtable edited_coref_concepts = new Hashtable();
		Hashtable edited_frontier_concepts = new Hashtable();
        
        Vector edges = new Vector();
        
        while(depthIt.hasNext()) {
			CGObject n_graph = (CGObject) depthIt.next();

			// The reduced view stands in for the whole graph, so its reduced graph property is the
			// one drawn.
			if(reduced && 
					whole_graph_id.equals(n_graph.getId()))
				n_graph = graph;
			// vertices of this graph, grouped under it once nested
			Vector vertices = new Vector();
			SGGraphProperty n_graph_prop = 
				(SGGraphProperty) n_graph.getProperty("GRAPH_PROPERTY");

			Iterator conceptIt = n_graph_prop.getConceptIterator();
			//update of vertices
			while(conceptIt.hasNext()) {
				CGObject cgo = (CGObject) conceptIt.next();
                
                // A vertex without a position is counted at (0,0) in the limits.
                PositionProperty pos = (PositionProperty) cgo.getProperty("position");
                if (pos==null) pos = new PositionProperty(0,0);

				Boolean isConc = (Boolean) cgo.getPropertyValue("CONCLUSION");

                // Conclusion vertices pull the conclusion's top-left corner up and to the left;
                // the others push the hypothesis's bottom-right corner down and to the right.
                // Example: hypothesis at (40,30) and (200,90) and conclusion at (60,150) give
                // right 200, bottom 90, left 60, top 150.
                if(isConc != null && isConc.booleanValue()) {
                    
                    if (topConclusionLimit<0 || topConclusionLimit>pos.getY()) topConclusionLimit = pos.getY();
					if (leftConclusionLimit<0 || leftConclusionLimit>pos.getX()) leftConclusionLimit = pos.getX();
					conclusion_vertices.addElement(cgo);
                    
                } else {
                    if (bottomHypothesisLimit<0 || bottomHypothesisLimit<pos.getY()) bottomHypothesisLimit = pos.getY();
					if (rightHypothesisLimit<0 || rightHypothesisLimit<pos.getX()) rightHypothesisLimit = pos.getX();
                    
                 }

				// Concepts taking part in a coreference or frontier link are indexed by id, so the
				// link drawing below uses the objects shown here.
				if(corefProp != null && corefProp.getCorefId(
								        cgo.getId()) != null)
					edited_coref_concepts.put(cgo.getId(), cgo);
				if(frontierProp != null && frontierProp.searchConceptById(
				                                           cgo.getId()) != null)
					edited_frontier_concepts.put(cgo.getId(), cgo);

				vertices.addElement(cgo);

				//nested graph
				Iterator nestedIt = n_graph_prop.getNestedGraphIterator(cgo);
				Vector ngs = new Vector();
				while(nestedIt.hasNext()) {
					CGObject nestedGraph = (CGObject) nestedIt.next();

                    ed.updateCGObject(nestedGraph);

					ed.insertVertex(nestedGraph);
					ngs.addElement(nestedGraph);
					Vector v = (Vector) vertices2group.get(nestedGraph.getId());
					if(v == null) {
						System.out.println("vertices not found in " +
									nestedGraph.getId());
					} else {
						ed.group(nestedGraph, v);
					}
				}

                ed.updateCGObject(cgo);

                ed.insertVertex(cgo);
				if(ngs.size() != 0) {
					// Create group
					ed.group(cgo, ngs);
				}
			}

			//relation
			Iterator relationIt = n_graph_prop.getRelationIterator();
			while(relationIt.hasNext()) {
				CGObject cgo = (CGObject) relationIt.next();

				PositionProperty pos = (PositionProperty) cgo.getProperty("position");
                if (pos==null) pos = new PositionProperty(0,0);

				Boolean isConc = (Boolean) cgo.getPropertyValue("CONCLUSION");

                if(isConc != null && isConc.booleanValue()) {
                    
					if (topConclusionLimit<0 || topConclusionLimit>pos.getY()) topConclusionLimit = pos.getY();
					if (leftConclusionLimit<0 || leftConclusionLimit>pos.getX()) leftConclusionLimit = pos.getX();
					conclusion_vertices.addElement(cgo);
                    
                } else {
                    if (bottomHypothesisLimit<0 || bottomHypothesisLimit<pos.getY()) bottomHypothesisLimit = pos.getY();
					if (rightHypothesisLimit<0 || rightHypothesisLimit<pos.getX()) rightHypothesisLimit = pos.getX();
                    
                 }

                
				ed.updateCGObject(cgo);
                vertices.addElement(cgo);
				ed.insertVertex(cgo);
			}

			// Records this graph's vertices, so that its container can group them under the nested
			// graph vertex.
			vertices2group.put(n_graph.getId(), vertices);

			//edges
			Iterator edgeIt = n_graph_prop.getEdgeIterator(); 
			while(edgeIt.hasNext()) {
				CGObjectConnection cgo = (CGObjectConnection) edgeIt.next();
				// Concept-relation edges (nature 12) are prepared by the editor. Edges of every
				// level are collected and inserted together after the coreference and frontier
				// links.
				if(cgo.getNature() == 12) {
					// Create special edge
					ed.updateCGObjectConnection(cgo);
				}
				edges.addElement(cgo); 
			}

		}

		// --------------------- Set the correferences edges ---------------------
		if(corefProp != null) {
			// compute reserved edge
			Vector reserved_edges = new Vector();
			// Each stored coreference link becomes a new nature 13 edge between the concepts shown
			// here. A pair is drawn once even when stored in both directions, tracked by
			// "source-target" keys. Example: links a-b and b-a give one edge, keyed "a-b".
			Vector coref_edges = new Vector();
			Hashtable idx = new Hashtable();
			Iterator it = corefProp.getEdgeIterator();
			while(it.hasNext()) {
				CGObjectConnection cnx = (CGObjectConnection) it.next();
				String sourceId = cnx.getSource().getId();
				String targetId = cnx.getTarget().getId();
				
				if(idx.get(sourceId + "-" + targetId) != null ||
						idx.get(targetId + "-" + sourceId) != null)
					continue;
				
				CGObject concept1 = (CGObject) edited_coref_concepts.get(sourceId);
				CGObject concept2 = (CGObject) edited_coref_concepts.get(targetId);
				// In a partial editor, coreferent concepts shown here are removed from the
				// property, and links with an end that is not shown are handed back through
				// setReservedEdge.
				if(ed.isPartial()) {
					if(concept1 != null)
						corefProp.removeConcept(sourceId);
					if(concept2 != null)
						corefProp.removeConcept(targetId);
				}				
					
				if(concept1 == null || concept2 == null) {
					reserved_edges.addElement(cnx);
					continue;
				}
				idx.put(sourceId + "-" + targetId, "");
				CGObjectConnection cnx2 = new CGObjectConnection(concept1, concept2);
                
				cnx2.addProperty(new NatureProperty(13));

                ed.updateCGObjectConnection(cnx2);

                coref_edges.addElement(cnx2);

			}

			if(ed.isPartial())
				corefProp.setReservedEdge(reserved_edges);
			ed.insertEdges(coref_edges);
		}
        
        if(frontierProp != null) {
          // Frontier links are drawn the same way as coreference links, as nature 14 edges.
          Vector frontier_edges = new Vector();
          Vector reserved_edges = new Vector();
          Hashtable idx = new Hashtable();
          Iterator it = frontierProp.getEdgeIterator();
          while(it.hasNext()) {
            CGObjectConnection cnx = (CGObjectConnection) it.next();
			String sourceId = cnx.getSource().getId();
            String targetId = cnx.getTarget().getId();
            if(idx.get(sourceId + "-" + targetId) != null ||
                idx.get(targetId + "-" + sourceId) != null)
              continue;

            CGObject concept1 = (CGObject) edited_frontier_concepts.get(sourceId);
            CGObject concept2 = (CGObject) edited_frontier_concepts.get(targetId);
            if(ed.isPartial()) {
              if(concept1 != null)
                frontierProp.removeConcept(sourceId);
              if(concept2 != null)
                frontierProp.removeConcept(targetId);
            }

            if(concept1 == null || concept2 == null) {
              reserved_edges.addElement(cnx);
              continue;
            }
            idx.put(sourceId + "-" + targetId, "");
            CGObjectConnection cnx2 = new CGObjectConnection(concept1, concept2);

	        cnx2.addProperty(new NatureProperty(14));

            ed.updateCGObjectConnection(cnx2);

            frontier_edges.addElement(cnx2);

          }

          if(ed.isPartial())
            frontierProp.setReservedEdge(reserved_edges);
          ed.insertEdges(frontier_edges);
        }
        
        // now insert all the conventional edges
        ed.insertEdges(edges);
            
        // Split orientations passed to setSplitOn: UP separates the parts horizontally, LEFT
        // vertically.
        int UP = 0;
        int LEFT = 1;
        // Only rules get a split between the hypothesis (above or left) and the conclusion.
        if (graph.getNature()==8){
            
        int split_coord = -1;
        int split_orientation = -1;
        boolean moveIt = false; // conclusion must be translated

        // Both parts present. Example: hypothesis right 200, bottom 90 and conclusion left 60, top
        // 150 do not overlap, since 90 < 150. The split is UP at 90 + |90-150|/2 = 120, raised to
        // 150-20 = 130 because it may not be lower. An empty rule gets split -1, LEFT.
        if ((topConclusionLimit>=0 && leftConclusionLimit>=0) || (rightHypothesisLimit<0 && bottomHypothesisLimit<0)) {
            if ((topConclusionLimit<=0 && leftConclusionLimit<=0) || (rightHypothesisLimit>=0 && bottomHypothesisLimit>=0)) {
                if ((topConclusionLimit>=0 && leftConclusionLimit>=0) || (rightHypothesisLimit>=0 && bottomHypothesisLimit>=0)) {
                
                // Overlap case. Example: hypothesis right 200, bottom 200 and conclusion left 100,
                // top 150. The x gap 100 exceeds the y gap 50, so the split is UP at 200 + 25 =
                // 225, and the conclusion is marked to move.
                if (rightHypothesisLimit>=leftConclusionLimit && bottomHypothesisLimit>=topConclusionLimit) {
                    // conclusion and hypothesis overlap
                    if (Math.abs(rightHypothesisLimit-leftConclusionLimit) <= Math.abs(bottomHypothesisLimit-topConclusionLimit)) {
                        split_orientation = LEFT;
                        split_coord = rightHypothesisLimit;
                    } else {
                        split_orientation = UP;
                        split_coord = bottomHypothesisLimit;
                    } 
                    moveIt=true;
                } else {
                        if (rightHypothesisLimit<leftConclusionLimit && bottomHypothesisLimit<topConclusionLimit) {
                            if (leftConclusionLimit-rightHypothesisLimit < topConclusionLimit-bottomHypothesisLimit) {
                                split_orientation = UP;
                                split_coord = bottomHypothesisLimit;
                            } else {
                                split_orientation = LEFT;
                                split_coord = rightHypothesisLimit;
                            }
                        } else 
                            if (rightHypothesisLimit<leftConclusionLimit) {
                                split_orientation = LEFT;   
                                split_coord = rightHypothesisLimit;
                            } else 
                                if (bottomHypothesisLimit<topConclusionLimit) {
                                    split_orientation = UP;
                                    split_coord = bottomHypothesisLimit;
                                }
                       }
                               
                        if (split_orientation == LEFT) {
                            split_coord += Math.abs(rightHypothesisLimit-leftConclusionLimit)/2;
                            if (split_coord<leftConclusionLimit-20) split_coord = leftConclusionLimit-20;
                        }
                        else{
                            split_coord += Math.abs(bottomHypothesisLimit-topConclusionLimit)/2;
                            if (split_coord<topConclusionLimit-20) split_coord = topConclusionLimit-20;
                        }

                
                } else {
                            split_coord =  -1;
                            split_orientation = LEFT;
                    }
            } else if (topConclusionLimit > leftConclusionLimit) {
                // split just before the conclusion
                split_coord = topConclusionLimit-20;
                if (split_coord<5) split_coord = 5;
                split_orientation = UP;
            } else {
                split_coord = leftConclusionLimit-20;
                if (split_coord<5) split_coord = 5;
                split_orientation = LEFT;
            }
        } else if (rightHypothesisLimit > bottomHypothesisLimit) {
            // no conclusion placed: split just after the hypothesis
            split_coord = bottomHypothesisLimit+50;
            split_orientation = UP;
        } else {
            split_coord = rightHypothesisLimit+80;
            split_orientation = LEFT;
        }

        // set the split 
        ed.setSplitOn(split_orientation,split_coord);
        // if conclusion and hypothesis are not compatible, then move the conclusion
        if (moveIt) {
            // The conclusion moves past the split, plus 10 pixels, only when the parts overlapped.
            // Example: split UP at 225 with conclusion top 150 moves it down by 85.
            if (split_orientation == LEFT)
                ed.move(conclusion_vertices,split_coord-leftConclusionLimit+10,0);
            else
                ed.move(conclusion_vertices,0,split_coord-topConclusionLimit+10);
        }    
        } // rule : splitpane only for rules
        
	}

	protected void displayHierarchy(HierarchyProperty hprop, TallaTecEditor editor) {
		// Inserts all types as vertices, then all hierarchy arcs, then one vertex for each banned
		// type set.
		Vector vertices = new Vector();
		Iterator i = hprop.getIterator();
		while(i.hasNext()) {
			CGObject cgo = (CGObject) i.next();
			editor.updateCGObject(cgo);
			vertices.addElement(cgo);
		}
		editor.insertVertices(vertices);

		Vector edges = new Vector();
		Iterator j = hprop.getEdgeIterator();
		while(j.hasNext()) {
			CGObjectConnection cgo = (CGObjectConnection) j.next();
			editor.updateCGObjectConnection(cgo);
			edges.addElement(cgo);
		}
		editor.insertEdges(edges);

		// banned types: one vertex per set, placed at the centre of its types
		BannedTypesProperty bannedTypesProp = hprop.getBannedTypes();
		// Each banned set becomes a new vertex, with a ban edge to each of its types, placed at
		// the integer average of their positions. Types without a position add nothing to the sums
		// but still count in the division. Example: types at (100,40) and (300,80) put the vertex
		// at (200,60).
		Iterator it = bannedTypesProp.getBannedTypesIterator();
		BannedTypeFactory btfactory = new BannedTypeFactory();
		BanConnection bCnxHandler = new BanConnection();
		while(it.hasNext()) {
			TreeSet types = (TreeSet) it.next();
			CGObject ban_vertex = btfactory.createCGObject();
			Vector b_edges = new Vector();
			int x = 0;
			int y = 0;
			Iterator typeIt = types.iterator();
			while(typeIt.hasNext()) {
				CGObject ct = (CGObject) typeIt.next();
				PositionProperty pos = (PositionProperty) ct.getProperty("position");
				if(pos != null) {
					x += pos.getX();
					y += pos.getY();
				}
				b_edges.addElement(bCnxHandler.createCGObjectConnection(ban_vertex, ct));
			}
			ban_vertex.addProperty(new PositionProperty(x / types.size(), y / types.size()));
			editor.insertVertex(ban_vertex);
			editor.insertEdges(b_edges);
		}
	}

	public TallaTecEditor editGraph(CGObject graph, boolean selectTab) {
		// The tab colour and mnemonic come from the graph kind: patterns pink P, negative
		// constraints red C, prototypic graphs green P, other facts blue F, rules green R. Any
		// other nature, nested graphs included, opens nothing and returns null.
		switch(graph.getNature()) {
			case 7: {
				// fact graph
				String type = (String) graph.getPropertyValue("graph_type");
				if(type != null) {
					if(type.equals("pattern"))
						return editGraph(graph, selectTab, Color.pink, 'P', null);
					if(type.equals("negative_constraint"))
						return editGraph(graph, selectTab, Color.red, 'C', null);
					if(type.equals("prototypic"))
						return editGraph(graph, selectTab, Color.green, 'P', null);
				}
				return editGraph(graph, selectTab, Color.blue, 'F', null);
			}
			case 8:
				// rule
				return editGraph(graph, selectTab, Color.green, 'R', null);
			default:
				return null;
		}
	}

	public TallaTecEditor editGraph(String dimension, CGObject graph, boolean selectTab, Color color, char c,
			JToolBar toolBar) {
		// Opens the graph, then records the nesting type id as its ontologic dimension. When that
		// nesting type names a module, the module's label is shown in the module selector.
		TallaTecEditor ed = editGraphAt(graph, selectTab, color, c, toolBar, -1);
		ed.setOntologic_dimension(dimension);
		if(dimension != null) {
			HierarchyProperty hprop = (HierarchyProperty) instance().getVocabulary()
					.getProperty("NESTING_TYPE_HIERARCHY");
			CGObject nt = hprop.searchById(dimension);
			if(nt != null) {
				String module_id = (String) nt.getPropertyValue("DIMENSION");
				if(module_id != null && module_id.length() > 0) {
					ModuleProperty moduleProp = (ModuleProperty) instance().getVocabulary().getProperty("MODULES");
					CGObject module = moduleProp.searchById(module_id);
					moduleSelectorPanel.setCurrentModuleLabel((String) module.getPropertyValue("LABEL"));
					System.out.println("dimension set to " + module.getPropertyValue("LABEL"));
				}
			}
		}
		return ed;
	}

	public TallaTecEditor editGraph(CGObject graph, boolean selectTab, Color color, char c, JToolBar toolBar) {
		return editGraphAt(graph, selectTab, color, c, toolBar, -1);
	}

	protected TallaTecEditor editGraphAt(CGObject graph, boolean selectTab, Color color, char c, JToolBar toolBar,
			int index) {
		// An editor already open under this id is reused as it is.
		TallaTecEditor editor = editorTabbedPane.getEditor(graph.getId());
		Boolean reducedValue = (Boolean) graph.getPropertyValue("REDUCED");
		boolean reduced = (reducedValue != null) && reducedValue.booleanValue();
		// When a non-root graph that is a primitive kind of this graph has its own tab, that tab
		// is zoomed out to its root. This may open this very graph, so the editor and tab index
		// are looked up again.
		if(editor == null) {
			// the graph may be nested in an already edited graph: zoom out of it
			HierarchyProperty hp = (HierarchyProperty) docManager.getGraphSet().getProperty("GRAPH_HIERARCHY");
			Enumeration e = edited_graphs.elements();
			while(e.hasMoreElements()) {
				CGObject edgraph = (CGObject) e.nextElement();
				if(!hp.isRoot(edgraph) && hp.isPrimitiveKindOf(edgraph, graph)) {
					zoomOutGraph(edgraph, selectTab);
					editor = editorTabbedPane.getEditor(graph.getId());
					index = editorTabbedPane.getEditorIndex(graph.getId());
					break;
				}
			}
		}
		// A new editor is decorated, filled from the model, laid out when needed and inserted at
		// index.
		if(editor == null) {
			editor = decorateEd(graph, "");
			displayGraph(graph, editor);
			FactGraphEditorProperty gep = (FactGraphEditorProperty) ProfileHandler.instance()
					.getProperty("general", "fact_graph_editor");
			boolean arrange = gep.arrange();
			// The spring layout runs only when the profile asks for it and the first vertex has no
			// stored position, so saved layouts are kept; an empty editor is not arranged.
			if(arrange) {
				// only arrange graphs without stored positions
				Vector v = editor.getAllVertices();
				if(v.size() == 0 || ((CGObject) v.elementAt(0)).getProperty("position") != null)
					arrange = false;
			}
			if(arrange) {
				try {
					editor.arrange("spring_layout");
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
			editor.setMnemonic(color, c);
			if(toolBar == null)
				toolBar = EditorMenuFactory.instance().createFactGraphToolBar(graph, editor, reduced);
			insertEditor(editor, graph, toolBar, index);
			// Reduced views also get an animated spring layout started after insertion.
			if(reduced) {
				SpringLayoutAction splaction = new SpringLayoutAction(editor);
				splaction.startLayout();
			}
		}
		if(selectTab && editor != null) {
			// With a negative index, the last tab is taken to be the newly inserted one.
			if(index < 0)
				index = editorTabbedPane.getTabCount() - 1;
			editorTabbedPane.setSelectedIndex(index);
		}
		return editor;
	}

	public void insertEditor(TallaTecEditor ed, CGObject graph, JToolBar toolBar, int index) {
		// Registers the graph by id in edited_graphs and subscribes this manager to the editor,
		// whose events arrive in editorChanged and editorClosed.
		editorTabbedPane.insertEditor(ed, graph.getId(), toolBar, index);
		edited_graphs.put(graph.getId(), graph);
		ed.addListener(this);
	}

    public void setDocManager(DocManager docManager) {
        this.docManager = docManager;
    }
	/* ********************************************************* */
	/*  Vocabulary/hierarchy editors                             */
	/* ********************************************************* */

	// returns an editor for a hierarchy
	public TallaTecEditor editHierarchy(int num_hierarchy, boolean selectTab, JToolBar toolBar)
	{
		// Returns the open editor of the hierarchy, creating, filling and inserting it as a tab
		// the first time.
		TallaTecEditor editor = null;
		// if already exists, returns it
		if(h_editors_id[num_hierarchy] != null)
		{
			editor = editorTabbedPane.getEditor(h_editors_id[num_hierarchy]);
		}
		// if not, create
		else
		{
			// retrieve the hprop
			HierarchyEditorProperty hep = (HierarchyEditorProperty) ProfileHandler.instance().getProperty("general","vocabulary_editors");
			// decorateEd receives the vocabulary, which takes its nature 9 branch, together with
			// the hierarchy's property name.
			editor = decorateEd(getVocabulary(),h_prop_codes[num_hierarchy]);
			HierarchyProperty hprop = (HierarchyProperty) getVocabulary().getProperty(h_prop_codes[num_hierarchy]);

			displayHierarchy(hprop, editor);

			// condition to test if arrange
			boolean arrange = hep.arrange(num_hierarchy);
			// The horizontal Sugiyama layout runs only when the profile asks for it and the first
			// vertex has no stored position.
			if(arrange)
			{
				Vector v = editor.getAllVertices();
				if((v.size()==0) || (((CGObject)v.elementAt(0)).getProperty("position")!=null))
				{
					arrange = false;
				}
			}

			if(arrange)
			{
				try
				{
					editor.arrange("sugiyama_horizontal");
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}

			// editor toolbar
			if(toolBar == null)
				toolBar = EditorMenuFactory.instance().createVocabularyToolBar(num_hierarchy, hprop, editor);

			// mnemonic color
			editor.setMnemonic(Color.white, 'V');

			// listen for changes in the editor
			editor.addListener(this);

            // listen for changes in the editor
            editor.addListener(h_tree[num_hierarchy]);

			// addition in the tabbedPane
			editorTabbedPane.addEditor(editor,h_names[num_hierarchy],toolBar);
			// The tab is known by its hierarchy name, which editorClosed and getHierarchyEditor
			// use to find it.
			h_editors_id[num_hierarchy] = h_names[num_hierarchy];
		}

		if(selectTab)
		{
			editorTabbedPane.selectEditor(h_names[num_hierarchy]);
		}

		return editor;
	}

	// display a ModulePanel
	protected void editModule(CGObject module)
	{
		// Reuses a tab titled "Module:" followed by the module label when one exists; otherwise it
		// adds a ModulePanel tab and selects it.
		int index = editorTabbedPane.indexOfTab("Module:"+module.getPropertyValue("LABEL"));

		if(index>=0)
		{
			editorTabbedPane.setSelectedIndex(index);
		}
		else
		{
			editorTabbedPane.addTab("Module:"+module.getPropertyValue("LABEL"),new ModulePanel(module));
			editorTabbedPane.setSelectedIndex(editorTabbedPane.getTabCount()-1);
		}
	}

	public void editorChanged(boolean selection)
	{
		// a selection change does not modify the document
		if(selection)
			return;

        // Only the first change after a save marks the graph set and the vocabulary dirty and
        // retitles the window; later changes find the document already dirty.
        if (!docManager.isDirty()){
            docManager.dirtyGraphSet();
            docManager.dirtyVocabulary();
            setTitle(getTitle());
        }
	}

	public void editorClosed(String id)
	{
		// An id found in edited_graphs belongs to a graph editor. Its content is pushed into the
		// sets before the entry is dropped, then the MISSING_EDGES, ALWAYS_DISPLAYED and PINNED
		// properties are removed from the graph's concepts.
		CGObject graph
			= (CGObject) edited_graphs.get(id);

		if(graph!=null)
		{
			updateGraphSet2();
			updatePatternSet2();
			updateProtoSet2();

			edited_graphs.remove(id);

			// end of operations > deleting property
			SGGraphProperty graph_prop =
				(SGGraphProperty) graph.getProperty("GRAPH_PROPERTY");
			Iterator i = graph_prop.getConceptIterator();
			while(i.hasNext())
			{
				CGObject c = (CGObject)i.next();
				c.removeProperty("MISSING_EDGES");
				c.removeProperty("ALWAYS_DISPLAYED");
				c.removeProperty("PINNED");
			}
		}
		else
		{
			// Otherwise the id is compared with the hierarchy names. updateHierarchy finds the
			// editor through h_editors_id, so it must run before the id is cleared.
			for(int i=0; i < h_names.length; i++)
				if(id.equals(h_names[i]))
				{
					updateHierarchy(i);
					h_editors_id[i] = null;
				}
		}
	}

    public TallaTecEditor editReducedGraph(
		CGObject graph, boolean show_neighbors, Hashtable selection)
	{
		// The reduced copy has nature 7 and graph_type fact, so editGraph opens it in blue with
		// the mnemonic F.
		TallaTecEditor ed = editGraph(createReducedGraph(graph,show_neighbors,selection),true);

		return ed;
	}

	// methods to enlarge-reduce the resources and the messages panel
	public void expandMessagePanel()
	{
		// Leaves 250 pixels for the message tabs; isMessagePanelExpanded tests for this exact
		// location.
		int l = jSplitPane2.getHeight();
		jSplitPane2.setDividerLocation(l - 250);
	}

	public void expandResourcePanel()
	{
		// Restores the 250-pixel resource width set by createMainUIComponent.
		jSplitPane.setDividerLocation(250);
	}

	public TallaTecEditor getConceptTypeEditor()
	{
		return getHierarchyEditor(0);
	}

	public TallaTecEditor getCurrentEditor()
	{
		return editorTabbedPane.getCurrentEditor();
	}

	public JToolBar getCurrentToolBar()
	{
		return editorTabbedPane.getCurrentToolBar();
	}

	public CGObject getCurrentGraph()
	{
		// Null when no tab is selected or the selected tab's id is not in edited_graphs, as for
		// hierarchy editors.
		String id_graph = editorTabbedPane.getCurrentId();

		CGObject graph = null;
		if(id_graph!=null)
		{
			graph = (CGObject) edited_graphs.get(id_graph);
		}
		return graph;
	}

	public CGObject getCurrentModule()
	{
		return current_module;
	}
	    
    /** (multi_vocabulary) tells whether the type belongs to the selected module */
    public boolean isInCurrentModule(CGObject cog)
    {
    	// False unless the selector exists, is in state 0 and shows a real module that is found by
    	// its label.
    	if(moduleSelectorPanel == null)
    	{
    		return false;
    	}
    	
    	if(moduleSelectorPanel.getState()!=0)
    	{
    		return false;
    	}
    	
    	String module_label = moduleSelectorPanel.getCurrentModuleLabel();
    	
    	if(module_label==null || "no module".equals(module_label))
    	{
    		return false;
    	}
    			
    	ModuleProperty moduleProp = (ModuleProperty) instance().getVocabulary().getProperty("MODULES");
		CGObject module = moduleProp.searchByLabel(module_label);
		
		if(module == null)
		{
			return false;
		}
		
    	// nature codes: 2 concept type, 4 relation type, 6 nesting type
    	switch(cog.getNature())
    	{
    		// The type's nature picks the module list to look in: 2 concept types, 4 relation
    		// types, 6 nesting types.
    		case 2:
    			TypeListProperty tprop = (TypeListProperty) module.getProperty("CONCEPT_TYPE");
    			return tprop.contains(cog.getId());
    		
    		case 4:
    			tprop = (TypeListProperty) module.getProperty("RELATION_TYPE");
    			return tprop.contains(cog.getId());
    			
    		case 6:
    			tprop = (TypeListProperty) module.getProperty("NESTING_TYPE");
    			return tprop.contains(cog.getId());
    		default: return false;
    	}   	
    }

	public void updateLanguageDisplay()
	{
		// Applies the chosen language to the labels, redraws the hierarchy trees and the open
		// hierarchy editors, then recomputes the text of every vertex in the open graph editors.
		String lang = languageSelectorPanel.getCurrentLanguage();
		
		setLanguage(lang);
		LabelUtils.setLabels(lang);

		// update the labels in the tree
		if(h_tree[0] != null)
		{
			h_tree[0].update();
		}
		if(h_tree[1] != null)
		{
			h_tree[1].update();
		}
		if(h_tree[2] != null)
		{
			h_tree[2].update();
		}

		TallaTecEditor ed = getConceptTypeEditor();
		if(ed!=null)
		{
			ed.refresh(ed.getAllVertices());
		}

		ed = getRelationTypeEditor();
		if(ed!=null)
		{
			ed.refresh(ed.getAllVertices());
		}

		ed = getNestingTypeEditor();
		if(ed!=null)
		{
			ed.refresh(ed.getAllVertices());
		}

		updateDisplayedText();
	}

	/* reload the module display */
	public void updateModuleDisplay()
	{
		// Nothing to do without a selector or a selected label.
		if(moduleSelectorPanel==null)
		{
			return;
		}

		String module_label = moduleSelectorPanel.getCurrentModuleLabel();
		if(module_label==null)
		{
			return;
		}

		// With "no module", or in selector state 0, the module is only looked up and remembered,
		// and the trees are redrawn in full when it is found.
		if("no module".equals(module_label) || moduleSelectorPanel.getState()==0)
		{
			ModuleProperty moduleProp = (ModuleProperty) instance().getVocabulary().getProperty("MODULES");
			current_module = moduleProp.searchByLabel(module_label);

			if(current_module!=null)
			{
				h_tree[0].update();
				h_tree[1].update();
				h_tree[2].update();
			}

			return;
		}

		ModuleProperty moduleProp = (ModuleProperty) instance().getVocabulary().getProperty("MODULES");
		CGObject module = moduleProp.searchByLabel(module_label);

		current_module = module;

		HierarchyProperty ctprop =
			(HierarchyProperty) getVocabulary().getProperty("CONCEPT_TYPE_HIERARCHY");
		HierarchyProperty rtprop =
			(HierarchyProperty) getVocabulary().getProperty("RELATION_TYPE_HIERARCHY");
		HierarchyProperty ntprop =
			(HierarchyProperty) getVocabulary().getProperty("NESTING_TYPE_HIERARCHY");

		// In the other state, the trees show sub-hierarchies limited to the module's types. Ids
		// that no longer resolve are skipped, and a missing list leaves its map empty.
		Object[] concepts = (Object[])module.getPropertyValue("CONCEPT_TYPE");
		Object[] relations = (Object[])module.getPropertyValue("RELATION_TYPE");
		Object[] nestings = (Object[])module.getPropertyValue("NESTING_TYPE");

		Hashtable map_c = new Hashtable();
		Hashtable map_r = new Hashtable();
		Hashtable map_n = new Hashtable();

		if(concepts!=null)
		{
			for(int i=0;i<concepts.length;i++)
			{
				CGObject o = ctprop.searchById((String)concepts[i]);
				if(o!=null)
				{
					map_c.put(o.getId(),o);
				}
			}
		}

		if(relations!=null)
		{
			for(int i=0;i<relations.length;i++)
			{
				CGObject o = rtprop.searchById((String)relations[i]);
				if(o!=null)
				{
					map_r.put(o.getId(),o);
				}
			}
		}

		if(nestings!=null)
		{
			for(int i=0;i<nestings.length;i++)
			{
				CGObject o = ntprop.searchById((String)nestings[i]);
				if(o!=null)
				{
					map_n.put(o.getId(),o);
				}
			}
		}

		// The sub-hierarchies are run before being handed to the trees.
		HierarchyProperty new_ctprop = ctprop.createSubHierarchy(map_c,"CONCEPT_TYPE_HIERARCHY");
		HierarchyProperty new_rtprop = rtprop.createSubHierarchy(map_r,"RELATION_TYPE_HIERARCHY");
		HierarchyProperty new_ntprop = ntprop.createSubHierarchy(map_n,"NESTING_TYPE_HIERARCHY");

		new_ctprop.run();
		new_rtprop.run();
		new_ntprop.run();
		
		h_tree[0].update(new_ctprop);
		h_tree[1].update(new_rtprop);
		h_tree[2].update(new_ntprop);
	}

	public DocManager getDocManager() {
        return docManager;
    }

	public Enumeration getEditedGraphs()
	{
		return edited_graphs.elements();
	}
	
	public EditorTabbedPane getEditorPane()
	{
		return editorTabbedPane;
	}
	
	public MessageTablePanel getErrorTablePane()
	{
		return errorListPanel;
	}

	public TallatecTabbedPane getExecPane()
	{
		return execTabbedPane;
	}

	public Frame getFrame()
	{
		return mainFrame;
	}

	/**
	 * Returns the editor where the graph 'graph' is being edited.
	 * @param graph
	 * @return
	 */
    public TallaTecEditor getGraphEditor(CGObject graph)
    {
    	// we suppose graphs have ids
    	return editorTabbedPane.getEditor(graph.getId());
    }

	public TallatecTabbedPane getGraphPane()
	{
		return graphTabbedPane;
	}

	public CGObject getGraphSet()
	{
		return docManager.getGraphSet();
	}

	public Individuals getIndividuals()
	{
		return individuals;
	}

	public File getGraphSetFile()
	{
		File gsFile = docManager.getGraphSetFile();
		return gsFile;
	}

	public TallaTecEditor getHierarchyEditor(int num_hierarchy)
	{
		String s = h_editors_id[num_hierarchy];
		if(s==null) return null;
		else return editorTabbedPane.getEditor(s);
	}

	public TallatecTabbedPane getHierarchyPane()
	{
		return hierarchyTabbedPane;
	}

	/** the module selector panel */
	public ModuleSelectorPanel getModuleSelectorPanel()
	{
		return moduleSelectorPanel;
	}

	/** its state*/
	public int getModuleSelectorState()
	{
		if(moduleSelectorPanel==null)
		{
			return -1;
		}
		return moduleSelectorPanel.getState();
	}

	public TallaTecEditor getNestingTypeEditor()
	{
		return getHierarchyEditor(2);
	}

	public CGObject getPatternSet()
    {
        return docManager.getPatternSet();
    }
    
    public CGObject getProtoSet()
    {
        return docManager.getProtoSet();
    }
    
    public TallaTecEditor getQueryEditor()
    {
    	return qeditor;
    }
   
    public CGObject getQueryGraph()
    {
    	return qgraph;
    }
	
	public TallaTecEditor getRelationTypeEditor()
	{
		return getHierarchyEditor(1);
	}

	public MessageTablePanel getResultListPane()
	{
		return resultListPanel;
	}

	/** returns a String representing the property "signature" of relation_type */
	public String getStringArity(CGObject relationType)
	{
		// Example: arity 3 gives "ternary", 12 gives "arity = 12", and no signature gives
		// "undefined".
		SignatureProperty sp = (SignatureProperty) relationType.getProperty("signature");
		if(sp==null)
			return "undefined";

		switch(sp.getArity())
		{
			case  1: return "unary";
			case  2: return "binary";
			case  3: return "ternary";
			case  4: return "quaternary";
			case  5: return "quinary";
			case  6: return "senary";
			case  7: return "septenary";
			case  8: return "octal";
			case  9: return "nonary";
			case 10: return "decimal";
			default: return "arity = "+sp.getArity();
		}
	}

	public String getTitle()
	{
		AppliInformationProperty appliInfoProp =
			(AppliInformationProperty) ProfileHandler.instance().getProperty("general","application_info");

		// Built from the fixed program name, then the application name when a profile entry
		// exists, then the DocManager's text once a vocabulary is loaded, joined by " - ".
		String s = "TallaTec";
		if (appliInfoProp!=null)
			s+=" - "+appliInfoProp.getAppliName();

		// document
		if (getVocabulary()!=null)
		{
			s += " - " + docManager;
		}

		return s;
	}

	public Vocabulary getVocabulary()
	{
		return (Vocabulary)docManager.getVocabulary();
	}

	public File getVocabularyFile()
	{
		File vocFile = docManager.getVocabularyFile();
		return vocFile;
	}

	// callback from a graph editor
	public void graphLabelUpdated(CGObject graph)
	{
		if(edited_graphs.get(graph.getId())!=null)
		{
			int index = editorTabbedPane.getEditorIndex(graph.getId());
			editorTabbedPane.setTitleAt(index,(String)graph.getPropertyValue("LABEL"));
		}
	}

	public boolean isDirty()
	{
		return docManager.isDirty();
	}

	public boolean isMessagePanelExpanded()
	{
		// True only at the exact location set by expandMessagePanel, so a resized window or a
		// dragged divider reads as collapsed.
		if(jSplitPane2.getDividerLocation()==jSplitPane2.getHeight()-250) return true;
		else return false;
	}

	public boolean isResourcePanelExpanded()
	{
		if(jSplitPane.getDividerLocation()==250)
			return true;
		else
			return false;
	}

	public boolean isResourcePanelExpanded2()
	{
		// Counted as expanded when the last divider location is unset (-1) or greater than the
		// current one.
		boolean expanded =
			(jSplitPane.getLastDividerLocation()==-1
				|| jSplitPane.getLastDividerLocation() > jSplitPane.getDividerLocation());

		return expanded;
	}

	/** (multi_vocabulary) refresh the display for every edited graph
	 * recompute the names of the concepts if necessary */
	public void refreshGraphs()
	{
		// Nothing to refresh without a graph set.
		if(docManager.getGraphSet()==null)
		{
			return;
		}

		// to_refresh is created once and grows across all graphs; each editor receives the list as
		// it stands when its graph is reached.
		Vector to_refresh = new Vector();

		HierarchyProperty ctprop = (HierarchyProperty) 
				getVocabulary().getProperty("CONCEPT_TYPE_HIERARCHY");
		HierarchyProperty rtprop = (HierarchyProperty) 
				getVocabulary().getProperty("RELATION_TYPE_HIERARCHY");
		HierarchyProperty ghprop = (HierarchyProperty) 
				docManager.getGraphSet().getProperty("GRAPH_HIERARCHY");
		HierarchyProperty rulehprop = (HierarchyProperty) 
				docManager.getGraphSet().getProperty("RULE_HIERARCHY");
		MarkerProperty markers 
			= (MarkerProperty) getVocabulary().getProperty("MARKERS");
		MarkerProperty local_markers 
			= (MarkerProperty) getGraphSet().getProperty("LOCALE_MARKERS");
		
		// Walks every graph of the fact hierarchy, then every graph of the rule hierarchy.
		Iterator[] iterators = new Iterator[2];
		iterators[0] = ghprop.getIterator();
		iterators[1] = rulehprop.getIterator();
	
		for(int j=0; j<iterators.length; j++)
		{
			Iterator g = iterators[j];
			while(g.hasNext())
			{
				CGObject graph = (CGObject)g.next();
				SGGraphProperty gprop
					= (SGGraphProperty) graph.getProperty("GRAPH_PROPERTY");
				Iterator i = gprop.getConceptIterator();
				// updating the nodes
				while(i.hasNext())
				{
					CGObject cgo = (CGObject)i.next();
					TypeProperty tprop = 
						(TypeProperty)cgo.getProperty("type");
					if(tprop.getTypes() != null)
					{
						ReferentProperty refprop = 
							(ReferentProperty)cgo.getProperty("referent");
						// An individual referent takes its marker label from the vocabulary's
						// markers, then from the graph set's local markers; a marker found in
						// neither turns the referent generic.
						if(refprop.getValue().equals("individual"))
						{
							String id_marker = refprop.getMarkerId();
							CGObject marker = markers.searchById(id_marker);  
							if((marker == null) && (local_markers != null))
								marker = local_markers.searchById(id_marker);
							if(marker != null)
							{
								refprop.markerLabelUpdated((String)marker.getPropertyValue("LABEL"));
							}
							else
								refprop.setGeneric();
						}
						// Example: type Person with marker Ann gives "Person: Ann", and a generic
						// referent gives "Person: *". Only texts that changed are stored and
						// queued for refresh.
						String ctLabel = tprop.toString();
						String new_display = ctLabel + (refprop.isGeneric()?": *"
				                 :": "+refprop.getMarkerLabel());
						if(!new_display.equals(cgo.displayText()))
						{
							cgo.addProperty(new StringProperty("DISPLAY_TEXT",new_display,"displayed_text"));
							to_refresh.addElement(cgo);
						}
					}
				}
			
				// updating the relations
				Iterator i1 = gprop.getRelationIterator();
				while(i1.hasNext())
				{
					CGObject cgo = (CGObject)i1.next();
					TypeProperty tprop = 
						(TypeProperty)cgo.getProperty("type");
					if(tprop.getTypes() != null)
					{
						// A relation shows its type text alone; a changed one is stored and
						// queued.
						String rtLabel = tprop.toString();	
						String actual_display = cgo.displayText();
						if(!rtLabel.equals(actual_display))
						{
							cgo.addProperty(new StringProperty("DISPLAY_TEXT",rtLabel,"displayed_text"));
							to_refresh.addElement(cgo);
						}
					}
				}
			
				TallaTecEditor editor = editorTabbedPane.getEditor(graph.getId());
				if(editor!=null)
				{
					editor.refresh(to_refresh);
				}
			}
		}
	}

	/** builds up the display of a reduced graph */
	public TallaTecEditor replaceReducedGraph(
		CGObject graph, boolean show_neighbors, Hashtable selection)
	{
		// Looks for the reduced tab by its "(r)" id; when none is open, a new reduced view is
		// opened.
		int index = editorTabbedPane.getEditorIndex(graph.getId()+"(r)");

		if(index<0)
		{
			// not yet edited
			return editReducedGraph(graph, show_neighbors, selection);
		}
		else
		{
			TallaTecEditor initial_ed = editorTabbedPane.getEditorAt(index);

			// count the already edited nodes
			Vector v = initial_ed.getAllVertices();
			// Counts the vertices of the open view that are in the selection; when all of them
			// are, the view is returned unchanged. Example: a selection of 3 concepts, all shown,
			// returns the same editor.
			int displayed = 0;
			for(int i=0;i<v.size();i++)
			{
				CGObject vertex = (CGObject) v.elementAt(i);
				if(selection.get(vertex.getId())!=null)
				{
					displayed++;
				}
			}

			// all the corresponding nodes are already displayed
			if(displayed==selection.size())
			{
				return initial_ed;
			}

			// Otherwise the tab is replaced at the same index by a fresh reduction, keeping the
			// zoom factor.
			double zoom = initial_ed.getScale();

			editorTabbedPane.remove(index);

			CGObject reduced_graph = createReducedGraph(graph,show_neighbors,selection);

			TallaTecEditor ed = editGraphAt(reduced_graph,false,Color.blue,'F',null,index);

			ed.setScale(zoom);

			return ed;
		}
	}

	public void saveAll(File file) throws Exception
	{
		saveAll(file,false);
	}

	/** save the document into (file), if changed */
	public void saveAll(File file, boolean force_save) throws Exception
	{
		// Writes the whole document into one file, then records that file, clears the dirty flags
		// and retitles; force_save writes even an unchanged document.
		if(!isDirty() && !force_save)
			return;

		CoGXMLWriter.instance().write(file,
		docManager.getVocabulary(),
		docManager.getGraphSet(),
		docManager.getProtoSet(),
		docManager.getPatternSet()
		);

		docManager.setFile(file);
		docManager.clean();
        setTitle(getTitle());
	}

	/** save the graph set into (file) */
    public void saveGraphSet(File file) throws Exception
	{
		// Writes only when the document is dirty.
		if(!isDirty())
			return;

		CoGXMLWriter.instance().writeGraphSet(file,docManager.getGraphSet());		
	}

	/** save the proto set into (file) */
    public void saveProtoSet(File file) throws Exception
    {
        // Writes whether or not the document is dirty.
        CoGXMLWriter.instance().writeGraphSet(file,docManager.getProtoSet());
    }

	/** save the vocabulary into (file) */
    public void saveVocabulary(File file) throws Exception
	{
		// Writes only when the document is dirty.
		if(!isDirty())
			return;

		CoGXMLWriter.instance().writeVocabulary(file,docManager.getVocabulary());
	}

	// selection method to switch between tabbed panes
	public boolean selectEditor(String name)
	{
		if(name==null)
			return false;

		return editorTabbedPane.selectEditor(name);
	}

	/** selection method for a graph editor */
	public boolean selectGraphEditor(CGObject graph)
	{
		if(graph==null)
			return false;

		// The full view is tried first, then the reduced view.
		if(editorTabbedPane.selectEditor(graph.getId())
			|| editorTabbedPane.selectEditor(graph.getId()+"(r)"))
			return true;
		else
			return false;
	}

	/** selection method for a hierarchy editor */
	public boolean selectHierarchyEditor(int num_hierarchy)
	{
		if(h_editors_id[num_hierarchy]==null)
			return false;

		return editorTabbedPane.selectEditor(h_editors_id[num_hierarchy]);
	}

	/** selection method for a hierarchy editor */
	public boolean selectHierarchyTree(int num_hierarchy)
	{
		if(h_editors_id[num_hierarchy]==null)
			return false;

		return editorTabbedPane.selectEditor(h_editors_id[num_hierarchy]);
	}

    public void setEnableConsole(boolean enable) {

	}

	public void setGraphs(CGObject graphSet, File file) throws Exception {
		// removing existing panels
		graphTabbedPane.removeAll();
		// adding the graphSet
		docManager.addGraphSet(graphSet, file);
		// When the Individuals tab exists, its local individuals are taken from the new graph set.
		if (individuals != null)
			individuals.setLocaleIndividuals(graphSet);
		// set dirty flag if not saved
		if (file == null) {
			// A graph set without a file is new, so it is marked as needing a save.
			docManager.dirtyGraphSet();
		}
		// set mainFrame title
		setTitle(getTitle());
		// create a tab for the graph set edition
		AppliInformationProperty appliInfoProp = (AppliInformationProperty) ProfileHandler
 .instance()
				.getProperty("general", "application_info");
		// check if the application allows graph edition
		if (appliInfoProp == null || appliInfoProp.graphEditionAllowed()) {
			// The Facts tab appears only when the application allows graph editing or has no
			// application entry.
			JPanel graphSetPanel = createGraphSetPanel();
			graphTabbedPane.addTab("Facts", graphSetPanel, "The facts graphs");
		}
		// create a tab for the rule set edition
		JPanel rulePanel = createRulePanel();
		graphTabbedPane.addTab("Rules", rulePanel, "Implicit knowledge");

		// create a tab for constraint control
		graphTabbedPane.addTab("Constraints", createConstraintPanel(),
				"Validation");

		// setting selected tab on the graph set editor
		graphTabbedPane.setSelectedIndex(0);

		EditorPermissionsProperty permProp = (EditorPermissionsProperty) ProfileHandler
 .instance()
				.getProperty("permission", "editors_permissions");
		// Unlike createMainUIComponent and control, this branch needs an explicit permission
		// entry; without one there is no request graph and no pattern or prototype tab.
		if (permProp != null
				&& (permProp.allowChangeFacts() || permProp.allowChangeRules())
				&& docManager.getGraphSet() != null) {
			// The request graph is a fact graph (nature 7) with an empty graph property and a
			// fixed id for its tab; the REQUEST_GRAPH flag keeps displayGraph from setting the
			// partial mode.
			qgraph = new CGObject();
			qgraph.addProperty(new NatureProperty(7));
			qgraph.addProperty(new SGGraphProperty("GRAPH_PROPERTY"));
			qgraph.addProperty(new BooleanProperty("REQUEST_GRAPH", true,
					"Request graph"));
			qgraph.addProperty(new StringProperty("ID",
					"$TALLATEC_REQUEST$", null));

			// The request toolbar is built for the decorated editor, which is then filled and
			// inserted.
			qeditor = decorateEd(qgraph, "?");
			displayGraph(qgraph, qeditor);
			// The request tab uses orange and the mnemonic ?.
			qeditor.setMnemonic(Color.orange, '?');
			insertEditor(qeditor, qgraph, EditorMenuFactory
 .instance()
					.createRequestToolBar(qeditor), -1);

			JPanel patternPanel = createPatternPanel();
			graphTabbedPane.addTab("Pattern Graphs", patternPanel,
					"Pattern graphs");

			JPanel protoPanel = createPrototypicPanel();
			graphTabbedPane.addTab("Prototypic Graphs", protoPanel,
					"Prototypic graphs");
		}
	}

	/**
	 * Replaces the graph set installed by setGraphs with another one (the annotations read again):
	 * the editors of the former graphs close, the query editor aside, and the facts, rules and
	 * constraints panels show the new set.
	 */
	public void changeGraphSet(CGObject graphSet, File file) throws Exception {
		// Iterates over a copy, so edited_graphs may change while editors are removed; the request
		// editor stays open.
		Enumeration e = new Vector(edited_graphs.values()).elements();
		while (e.hasMoreElements()) {
			CGObject graph = (CGObject) e.nextElement();
			if (graph != qgraph)
				editorTabbedPane.removeEditor(graph.getId());
		}
		docManager.changeGraphSet(graphSet, file);
		if (individuals != null)
			individuals.setLocaleIndividuals(graphSet);
		if (file == null) {
			docManager.dirtyGraphSet();
		}
		setTitle(getTitle());
		// Each panel is rebuilt in place only when its tab exists, which keeps the tab order.
		if (graphTabbedPane.indexOfTab("Facts") >= 0)
			graphTabbedPane.setComponentAt(graphTabbedPane.indexOfTab("Facts"), createGraphSetPanel());
		if (graphTabbedPane.indexOfTab("Rules") >= 0)
			graphTabbedPane.setComponentAt(graphTabbedPane.indexOfTab("Rules"), createRulePanel());
		if (graphTabbedPane.indexOfTab("Constraints") >= 0)
			graphTabbedPane.setComponentAt(graphTabbedPane.indexOfTab("Constraints"), createConstraintPanel());
	}

	private JPanel createPatternPanel() {
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());

		// Pattern tree from the pattern set's graph hierarchy, drawn by its own renderer.
		HierarchyProperty hp = (HierarchyProperty) getPatternSet().getProperty(
				"GRAPH_HIERARCHY");
		patternGraphJTree = new GraphJTree(hp.getRoots());
		patternGraphJTree.setCellRenderer(new PatternTreeCellRenderer());

		panel.add(new JScrollPane(patternGraphJTree), BorderLayout.CENTER);

		MouseListener ml = new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				int selRow = patternGraphJTree.getRowForLocation(e.getX(), e
						.getY());
				TreePath selPath = patternGraphJTree.getPathForLocation(e
						.getX(), e.getY());

				if (selRow != -1) {
					TreeNode lastPathComponent = (TreeNode) selPath
							.getLastPathComponent();
				}
			}

			public void mouseReleased(MouseEvent e) {
				int selRow = patternGraphJTree.getRowForLocation(e.getX(), e
						.getY());
				TreePath selPath = patternGraphJTree.getPathForLocation(e
						.getX(), e.getY());

				if (selRow != -1) {
					if (e.getClickCount() == 1
							&& (SwingUtilities.isRightMouseButton(e) || e
									.isPopupTrigger())) {
						patternGraphJTree.setSelectionPath(selPath);
						JPopupMenu menu = EditorMenuFactory.instance()
								.createPatternTreeNodePopupMenu(
										patternGraphJTree, selPath);
						menu.show(patternGraphJTree, e.getX(), e.getY());
					} else if (e.getClickCount() == 2
							&& SwingUtilities.isLeftMouseButton(e)) {
						DefaultMutableTreeNode node = (DefaultMutableTreeNode) selPath
								.getLastPathComponent();
						if (node.getUserObject() != null
								&& node.getUserObject() instanceof CGObject) {
							CGObject graph = (CGObject) node.getUserObject();
							// A double click selects an open tab, opens a reduced view above the
							// vertex limit, or else opens the pattern in pink with the mnemonic P.
							if (instance().selectGraphEditor(graph)) {
								return;
							}
							SGGraphProperty gprop = (SGGraphProperty) graph
									.getProperty("GRAPH_PROPERTY");
							FactGraphEditorProperty gep = (FactGraphEditorProperty) ProfileHandler
 .instance()
									.getProperty("general", "fact_graph_editor");
							if (gprop.getVertexCount() > gep
									.getPreferredWholeGraphEditionLimit()) {
								Hashtable selection = new Hashtable();
								Iterator it = gprop.getConceptIterator();

								for (int i = 0; i < 1; i++) {
									CGObject concept = (CGObject) it
											.next();
									selection
											.put(concept.getId(), concept);
								}
								instance().editReducedGraph(graph, true,
										selection);
								return;
							}
							TallaTecEditor editor = instance().editGraph(
									graph, true, Color.pink, 'P', null);
							if (editor != null) {
								instance().selectGraphEditor(graph);
							}
						}
					}
				}
			}
		};
		patternGraphJTree.addMouseListener(ml);

		return panel;
	}

	private JPanel createPrototypicPanel() {
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());

		// Prototype tree from the prototype set's graph hierarchy, with its own renderer.
		HierarchyProperty hp = (HierarchyProperty) getProtoSet().getProperty(
				"GRAPH_HIERARCHY");
		protoGraphJTree = new GraphJTree(hp.getRoots(),
				new ProtoTreeCellRenderer());
		panel.add(new JScrollPane(protoGraphJTree), BorderLayout.CENTER);

		MouseListener ml = new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				int selRow = protoGraphJTree.getRowForLocation(e.getX(), e
						.getY());
				TreePath selPath = protoGraphJTree.getPathForLocation(e
						.getX(), e.getY());

				if (selRow != -1) {
					TreeNode lastPathComponent = (TreeNode) selPath
							.getLastPathComponent();
				}
			}

			public void mouseReleased(MouseEvent e) {
				int selRow = protoGraphJTree.getRowForLocation(e.getX(), e
						.getY());
				TreePath selPath = protoGraphJTree.getPathForLocation(e
						.getX(), e.getY());

				if (selRow != -1) {
					if (e.getClickCount() == 1
							&& (SwingUtilities.isRightMouseButton(e) || e
									.isPopupTrigger())) {
						protoGraphJTree.setSelectionPath(selPath);
						JPopupMenu menu = EditorMenuFactory.instance()
								.createProtoTreeNodePopupMenu(protoGraphJTree,
										selPath);
						menu.show(protoGraphJTree, e.getX(), e.getY());
					} else if (e.getClickCount() == 2
							&& SwingUtilities.isLeftMouseButton(e)) {
						DefaultMutableTreeNode node = (DefaultMutableTreeNode) selPath
								.getLastPathComponent();
						if (node.getUserObject() != null
								&& node.getUserObject() instanceof CGObject) {
							CGObject graph = (CGObject) node.getUserObject();
							// A double click selects an open tab, opens a reduced view above the
							// vertex limit, or else opens the prototype in green with the mnemonic
							// P.
							if (instance().selectGraphEditor(graph)) {
								return;
							}
							SGGraphProperty gprop = (SGGraphProperty) graph
									.getProperty("GRAPH_PROPERTY");
							FactGraphEditorProperty gep = (FactGraphEditorProperty) ProfileHandler
 .instance()
									.getProperty("general", "fact_graph_editor");
							if (gprop.getVertexCount() > gep
									.getPreferredWholeGraphEditionLimit()) {
								Hashtable selection = new Hashtable();
								Iterator it = gprop.getConceptIterator();

								for (int i = 0; i < 1; i++) {
									CGObject concept = (CGObject) it
											.next();
									selection
											.put(concept.getId(), concept);
								}
								instance().editReducedGraph(graph, true,
										selection);
								return;
							}
							TallaTecEditor editor = instance().editGraph(
									graph, true, Color.green, 'P', null);
							if (editor != null)
							 {
								instance().selectGraphEditor(graph);
							}
						}
					}
				}
			}
		};
		protoGraphJTree.addMouseListener(ml);

		return panel;
	}

	public void setTitle(String title) {
		// Does nothing before createMainUIComponent has set the frame.
		if (mainFrame != null) {
			mainFrame.setTitle(title);
		}
	}

	public void setVocabularyFile(CGObject voc, File file) throws Exception {
		// removing existing panels
		hierarchyTabbedPane.removeAll();
		// adding the vocabulary
		docManager.addVocabulary(voc, file);
		// set dirty flag if not saved
		if (file == null) {
			// With no file, the document is flagged as needing a save through the graph set flag.
			docManager.dirtyGraphSet();
		}
		// creating panels
		setVocabulary(voc);
	}

	public void setVocabulary(CGObject voc, String voc_name) throws Exception {
		// removing existing panels
		hierarchyTabbedPane.removeAll();
		// Clears the whole document before adding the vocabulary, unlike setVocabularyFile.
		docManager.clear();
		// adding the vocabulary
		docManager.addVocabulary(voc, voc_name);
		// creating panels
		setVocabulary(voc);
	}

	private void setVocabulary(final CGObject voc) {
		// set mainFrame title
		setTitle(getTitle());
		// A null vocabulary only updates the title.
		if (voc == null) {
			return;
		}
		HierarchyProperty h_props[] = new HierarchyProperty[3];
		h_props[0] = (HierarchyProperty) voc.getProperty("CONCEPT_TYPE_HIERARCHY");
		h_props[1] = (HierarchyProperty) voc.getProperty("RELATION_TYPE_HIERARCHY");
		h_props[2] = (HierarchyProperty) voc.getProperty("NESTING_TYPE_HIERARCHY");

		AppliInformationProperty appliInfoProp = (AppliInformationProperty) ProfileHandler
 .instance()
				.getProperty("general", "application_info");

		// One tab per hierarchy present in the vocabulary. The nesting hierarchy is skipped when
		// the application forbids nesting, and h_tree[2] then keeps its old value.
		for (int i = 0; i < h_props.length; i++) {
			// check if the application allows nesting edition
			if (appliInfoProp != null && i == 2
					&& !appliInfoProp.nestingAllowed()) {
				continue;
			}
			if (h_props[i] != null) {
				// The hierarchy is run before the tree reads it.
				h_props[i].run();

				final int num_hierarchy = i;

				final JPanel panel = new JPanel();
				panel.setLayout(new BorderLayout());

				final HierarchyJTree tree = new HierarchyJTree(h_props[i],
						false);
				tree
						.setCellEditor(new VocabularyTreeCellEditor(
								tree,
								(DefaultTreeCellRenderer) tree
										.getCellRenderer()));
				// Stored so the control and display methods can redraw this tree.
				h_tree[i] = tree;

				// With an empty hierarchy a button stands above the tree, which shows the types
				// however they are then drawn (this button or File > Edit vocabulary).
				if (h_props[i].getRoot().getChildCount() == 0) {
					// the vocabulary is empty, then we proposes the user to
					// begin the
					// edition of the hierarchy by pressing a new button
					final JButton button = new JButton();
					// The action opens the hierarchy editor through its parent class, then removes
					// the button from the panel.
					button.setAction(new EditHierarchyAction(
							num_hierarchy) {
						public void actionPerformed(ActionEvent event) {
							super.actionPerformed(event);
							// the tree takes the place of the button
							panel.remove(button);
							panel.revalidate();
						}
					});
					panel.add(button, BorderLayout.NORTH);
				}
				panel.add(new JScrollPane(tree), BorderLayout.CENTER);

				final JLabel label = new JLabel();
				panel.add(label, BorderLayout.SOUTH);
				label.setFont(new Font("SansSerif", Font.PLAIN, 11));

				// A click shows the clicked type's label and id in the bottom label; a double
				// click also shows the type in its hierarchy editor.
				MouseListener ml = new MouseAdapter() {

					public void mouseClicked(MouseEvent e) {
						TreePath selPath = tree.getPathForLocation(e.getX(),
								e.getY());
						if (selPath != null) {
							HierarchyProperty.HNode node = (HierarchyProperty.HNode) selPath
									.getLastPathComponent();
							String text = "";
							if (node != null) {
								if (node.cog != null
										&& node.cog instanceof CGObject) {
									CGObject cgObj = (CGObject) node
											.cog;
									if (cgObj.getLabel() != null) {
										text = "<html>&nbsp;Selected: <b>"
												+ cgObj.getLabel()
												+ "</b><br>";
									}
									if (cgObj.getId() != null) {
										text = text + "&nbsp;Id: <b>"
												+ cgObj.getId() + "</b></html>";
									}
									if (e.getClickCount() == 2) {
										instance()
												.showTypeOnGraph(
														num_hierarchy,
														cgObj.getId());
									}
								} else {
									text = "n/a";
								}
							}

							label.setText(text);
						}
					}
				};
				tree.addMouseListener(ml);
				tree.addMouseListener(new HierarchyMouseListener(this, tree, label, num_hierarchy));

				hierarchyTabbedPane.addTab(h_names[i], panel,
						h_tooltips[i]);
			}
		}
		JPanel panelModule = new JPanel();
		panelModule.setLayout(new BorderLayout());
		
		final JList listModule = createModuleList();
		// With no module, a button takes the list's place. It creates new_module1, or the next
		// free name, then swaps in the list, adds the module to the selector and opens it.
		if (listModule.getModel().getSize() == 0) {
			// no module yet, then we propose the user to
			// create a first one by pressing a new button
			
			final JButton button = new JButton();
			button.setAction(new AbstractAction("New module...") {
				public void actionPerformed(ActionEvent event) {
					// create module
					ModuleProperty moduleProp = (ModuleProperty) voc
							.getProperty("MODULES");
					// calculate unused module name
					int num = 0;
					while (moduleProp
							.searchByLabel("new_module" + ++num) != null)
						;
					CGObject new_module = moduleProp
							.createModule("new_module" + num);
					// replace button by module list
					((DefaultListModel)listModule.getModel()).addElement(new_module);
					panelModule.remove(button);
					panelModule.add(new JScrollPane(listModule),
							BorderLayout.CENTER);
					moduleSelectorPanel.addModule(new_module);
					// open edition pane for the new module
					editModule(new_module);
				}
			});
			panelModule.add(button, BorderLayout.NORTH);
		} else {
			panelModule.add(new JScrollPane(listModule),
					BorderLayout.CENTER);
		}
		hierarchyTabbedPane.addTab("Modules", panelModule,
				"modules - subsets of vocabulary");

		// ADDING AN "INDIVIDUALS" TAB
		JPanel panelIndividual = new JPanel();
		panelIndividual.setLayout(new BorderLayout());
		final Individuals indivManager = new Individuals(getVocabulary(),
				getGraphSet());
		individuals = indivManager;
		final JPanel indivPanel = indivManager.getPanel();
		// With no individuals, a button creates a first marker named "New individual" and then
		// shows the individuals panel.
		if (indivManager.isEmpty()) {
			final JButton button = new JButton();
			button.setAction(new AbstractAction("New individual...") {
				public void actionPerformed(ActionEvent event) {
					MarkerProperty markerProp = (MarkerProperty) voc
							.getProperty("MARKERS");
					CGObject marker = markerProp.createMarker("New individual");
					indivManager.addOntologicIndividual(marker);
					panelIndividual.remove(button);
					panelIndividual.add(indivPanel, BorderLayout.CENTER);
					panelIndividual.revalidate();
				}
			});
			panelIndividual.add(button, BorderLayout.NORTH);
		} else {
			panelIndividual.add(indivPanel, BorderLayout.CENTER);
		}

		hierarchyTabbedPane.addTab("Individuals", panelIndividual,
				"individuals - ontologic or user-defined");

		// The selectors are filled from the new vocabulary and shown.
		this.languageSelectorPanel.refresh();
		this.languageSelectorPanel.setVisible(true);

		this.moduleSelectorPanel.refreshModuleList();
		this.moduleSelectorPanel.setVisible(true);

		if (this.hierarchyTabbedPane.getTabCount() > 0) {
			this.hierarchyTabbedPane.setSelectedIndex(0);
		}

		// control vocabulary
		controlVocabulary();

		// A connected server client is sent the new vocabulary after the local check.
		if (CogServClient.getInstance().isConnected()) {
			CogServClient.getInstance().setNewVocabulary(voc);
		}
	}

	protected void showErrorListPane() {
		// Expands the message area and brings the Errors tab forward.
		expandMessagePanel();
		getExecPane().setSelectedComponent(getErrorTablePane());
	}

	public void showTypeChildren(TallaTecEditor ed, CGObject current_obj) {

		// Maps the type's nature to its hierarchy index (2 to 0, 4 to 1, 6 to 2), then selects the
		// type's adjacent vertices in the given editor and scrolls to the first. Any other nature
		// does nothing.
		int num_hierarchy = -1;
		switch (current_obj.getNature()) {
		case 2:
			num_hierarchy = 0;
			break;
		case 4:
			num_hierarchy = 1;
			break;
		case 6:
			num_hierarchy = 2;
			break;
		}
		if (num_hierarchy >= 0) {
			HierarchyProperty hprop = (HierarchyProperty) instance()
					.getVocabulary().getProperty(h_prop_codes[num_hierarchy]);
			// get vertex type
			Vector v = hprop.getAdjacents(current_obj);
			if (v.size() > 0) {
				ed.select(v);
				CGObject c_obj = (CGObject) v.elementAt(0);
				ed.scrollObjectToVisible(c_obj);
			}
		}
	}

	public void showTypeOnGraph(int num_hierarchy, String id) {

		// Opens or reuses the hierarchy editor, selects the type with that id and scrolls to it;
		// an unknown id leaves the selection as it was.
		TallaTecEditor editor = instance().editHierarchy(num_hierarchy, true, null);
		HierarchyProperty hprop = (HierarchyProperty) instance().getVocabulary()
				.getProperty(h_prop_codes[num_hierarchy]);
		// get vertex type
		CGObject vertex_type = hprop.searchById(id);
		if (vertex_type != null) {
			editor.select(vertex_type);
			editor.scrollObjectToVisible(vertex_type);
		}
	}

	public void showTypesOnTree(int num_hierarchy, ArrayList<String> ids) {
		// Selects the nodes in the tree, then switches to the Vocabulary resource tab and to the
		// hierarchy tab at index num_hierarchy.
		if (this.h_tree[num_hierarchy] != null) {
			h_tree[num_hierarchy].selectAndShowNodes(ids);
			this.resourceTPane.setSelectedIndex(0);
			this.hierarchyTabbedPane.setSelectedIndex(num_hierarchy);
		}
	}
	
	public void showTypeOnTree(int num_hierarchy, String id) {
		if (this.h_tree[num_hierarchy] != null) {
			h_tree[num_hierarchy].selectAndShowNode(id);
			this.resourceTPane.setSelectedIndex(0);
			this.hierarchyTabbedPane.setSelectedIndex(num_hierarchy);
		}
	}

	public void updateDisplayedText() {
		// Recomputes the text of every vertex in every open graph editor, then refreshes each
		// editor once with all of its vertices.
		Enumeration e = edited_graphs.elements(), e2;
		CGObject edited_cog, vertex;
		TallaTecEditor ed;
		while (e.hasMoreElements()) {
			edited_cog = (CGObject) e.nextElement();
			ed = getGraphEditor(edited_cog);
			if (ed != null) {
				Vector v = ed.getAllVertices();
				e2 = v.elements();
				while (e2.hasMoreElements()) {
					vertex = (CGObject) e2.nextElement();
					updateDisplayedText(vertex);
				}
				ed.refresh(v);
			}
		}
	}

	/** refreshes the concepts of the open graphs whose referent is the marker */
	public void updateDisplayedTextForMarker(CGObject marker) {
		for (Enumeration e = edited_graphs.elements(); e.hasMoreElements();) {
			TallaTecEditor ed = getGraphEditor((CGObject) e.nextElement());
			if (ed == null)
				continue;
			for (Enumeration e2 = ed.getAllVertices().elements(); e2.hasMoreElements();) {
				CGObject vertex = (CGObject) e2.nextElement();
				ReferentProperty ref = (ReferentProperty) vertex.getProperty("referent");
				// Only concepts whose referent names this marker are recomputed and refreshed.
				if (vertex.getNature() == 1 && ref != null && marker.getId().equals(ref.getMarkerId())) {
					updateDisplayedText(vertex);
					ed.refresh(vertex);
				}
			}
		}
	}

	/**
	 * Called before a save. This generation keeps no undefined types apart from the vocabulary, so
	 * there is nothing to clean.
	 */
	public void cleanUndefTypes() {
	}

	public void updateDisplayedTextForType(CGObject cg_type) {
		Enumeration e = edited_graphs.elements(), e2;
		CGObject edited_cog, vertex;
		TallaTecEditor ed;
		while (e.hasMoreElements()) {
			edited_cog = (CGObject) e.nextElement();
			ed = getGraphEditor(edited_cog);
			if (ed != null) {
				e2 = ed.getAllVertices().elements();
				while (e2.hasMoreElements()) {
					vertex = (CGObject) e2.nextElement();
					// The changed type's kind chooses which vertices are recomputed: concept types
					// refresh concepts, relation types relations, nesting types nested graphs.
					// Every vertex of that kind is refreshed, whatever its type.
					switch (cg_type.getNature()) {
					case 2:
						if (vertex.getNature() == 1) {
							updateDisplayedText(vertex);
							ed.refresh(vertex);
						}
						break;
					case 4:
						if (vertex.getNature() == 3) {
							updateDisplayedText(vertex);
							ed.refresh(vertex);
						}
						break;
					case 6:
						if (vertex.getNature() == 5) {
							updateDisplayedText(vertex);
							ed.refresh(vertex);
						}
						break;
					}
				}
			}
		}
	}

	 public Vector updateGraph(CGObject graph) throws Exception {
			TallaTecEditor ed = null;
			// A graph listed in edited_graphs must have an open editor; a graph not listed is
			// rebuilt from the stored model.
			if (edited_graphs.get(graph.getId()) != null) {
				// it's a graph
				ed = editorTabbedPane.getEditor(graph.getId());
				if (ed == null) {
					throw new Exception(
							"not currently edited=" + graph.getId());
				}
			}
			return updateGraph(graph, ed);
	 }

	 /** the graph rebuilt from the editor that shows it, or else with its nested graphs */
	 public Vector updateGraph(CGObject graph, TallaTecEditor ed) throws Exception {
			Vector otherEdges = new Vector();
			Vector graph_dep = new Vector();
			// The result starts with the graph itself, followed by its nested graphs and their
			// parent connections.
			graph_dep.addElement(graph);

			if (ed != null) {
				MutableTreeNode[] roots = ed.getTreeNodes();
				Hashtable edited_vertices = new Hashtable();
				// A fresh edges vector is used, only for this rebuild.
				buildGraph(roots, graph, graph_dep, new Vector(), otherEdges,
						edited_vertices, ed.getRemovedHistory());

				// update correference
				CorefProperty corefprop = (CorefProperty) graph
						.getProperty("COREF");
				// Coreference links found among the other edges are written back using the rebuilt
				// vertices.
				corefprop.update(edited_vertices, otherEdges, ed
						.getRemovedHistory());
				corefprop.run();
				// update frontier
				FrontierProperty becomeprop = (FrontierProperty) graph
						.getProperty("FRONTIER");
				// For a graph with a frontier property, vertices the editor reports as top get
				// CONCLUSION false and bottom ones get true, before the frontier property is
				// updated.
				if (becomeprop != null) {
					Vector hypothesis_vertices = ed.getAllTopVertices();
					Enumeration e = hypothesis_vertices.elements();
					while (e.hasMoreElements()) {
						CGObject cog = (CGObject) e.nextElement();
						cog.addProperty(new BooleanProperty("CONCLUSION",
								false, null));
					}
					Vector conclusion_vertices = ed.getAllBottomVertices();
					Enumeration e1 = conclusion_vertices.elements();
					while (e1.hasMoreElements()) {
						CGObject cog = (CGObject) e1.nextElement();
						cog.addProperty(new BooleanProperty("CONCLUSION", true,
								null));
					}

					becomeprop.update(edited_vertices, otherEdges);
					becomeprop.run();
					return graph_dep;
				}
			} else {
				buildGraph2(graph, graph_dep);
			}
			return graph_dep;
		}

    public boolean updateGraphSet2() {
        // Runs only when the document is dirty and a graph set exists; otherwise it reports
        // success.
        if (isDirty() && docManager.getGraphSet() != null) {
            HierarchyProperty hp = (HierarchyProperty) docManager.getGraphSet().getProperty(
            "GRAPH_HIERARCHY");
            docManager.getGraphSet().getProperty("GRAPH_HIERARCHY");
            HierarchyProperty hprule;

            // First pass: each open non-root fact graph, apart from the request graph and rules,
            // is rebuilt from its editor and its branch replaced in the hierarchy. Reduced views
            // are rebuilt but not placed in the hierarchy. Errors are reported per graph.
            for (Enumeration e = edited_graphs.elements(); e.hasMoreElements();) {
                CGObject graph = (CGObject) e.nextElement();
                if (graph == qgraph) {
                    continue;
                }
                Boolean _reduced = (Boolean) graph.getPropertyValue("REDUCED");
                boolean reduced = (_reduced == null ? false : _reduced.booleanValue());
                if (graph.getNature() == 8) {
                    continue;
                }
                try {
                    if (reduced) {
                        updateGraph(graph);
                    } else {
                        if (!hp.isRoot(graph)) { // check if the graph is a root or not
                            hp.updateBranch(graph, updateGraph(graph));
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    errorListPanel.addMessage(graph, null, 0, "Exception occurs:" + ex, null);
                }
            }

            // Compute the graph hierarchy
            hp.run();
            Vector new_roots = hp.getRoots();

            Vector graphs = new Vector();
            for (Enumeration e = new_roots.elements(); e.hasMoreElements();) {
                CGObject graph = (CGObject) e.nextElement();
                try {
                    graphs.addAll(updateGraph(graph));
                } catch (Exception ex) {
                    errorListPanel.addMessage(graph, null, 0, "" + ex, null);
                }
            }
            hp.update(graphs);
            hp.run();

            // Rules are rebuilt from their roots only.
            hprule = (HierarchyProperty) docManager.getGraphSet().getProperty("RULE_HIERARCHY");
            new_roots = hprule.getRoots();

            graphs = new Vector();
            for (Enumeration e1 = new_roots.elements(); e1.hasMoreElements();) {
                CGObject graph = (CGObject) e1.nextElement();
                try {
                    graphs.addAll(updateGraph(graph));
                } catch (Exception ex) {
                    errorListPanel.addMessage(graph, null, 0, "" + ex, null);
                }
            }
            hprule.update(graphs);
            hprule.run();

            // Graph set validation
            if (errorListPanel.getMessageCount() == 0) {
                return true;
            }
            return false;
        } // end if
        return true;
    }

    public void updateGraphTree() {
        // Reloads the Facts tree from freshly computed roots, once the tab exists.
        if (docManager.getGraphSet() != null && graphJTree != null) {
            HierarchyProperty hp = (HierarchyProperty) getGraphSet().getProperty(
            "GRAPH_HIERARCHY");
            hp.run();
            Vector roots = hp.getRoots();

            graphJTree.update(roots);
        }
    }

    public void updateHierarchy(int num_hierarchy) {
        // Copies the on-screen bounds of every vertex cell into position properties, then rebuilds
        // the hierarchy from all the editor's objects, runs it and redraws the tree.
        TallaTecEditor ed = getHierarchyEditor(num_hierarchy);
        MutableTreeNode[] roots = ed.getTreeNodes();
        for (int i = 0; i < roots.length; i++) {
            MutableTreeNode dmt = roots[i];
            if (dmt instanceof TallatecGraphCell) {
                Map cellAttr = ((TallatecGraphCell) dmt).getAttributes();
                Rectangle2D rect = (Rectangle2D) cellAttr.get("bounds");
                ((TallatecGraphCell) dmt).getCGObject().addProperty(
                new PositionProperty(rect.getX(), rect.getY()));
            }
        }
        HierarchyProperty h_prop = (HierarchyProperty) getVocabulary().getProperty(
        h_prop_codes[num_hierarchy]);
        if (h_prop == null || ed == null) {
            return;
        }
        h_prop.update(ed.getAll());
        h_prop.run();

        if (h_tree[num_hierarchy] != null) {
            h_tree[num_hierarchy].update();
        }
    }

    public void updateHierarchy(String prop_name) {
        // Updates the hierarchy whose property name matches; an unknown name does nothing.
        for (int i = 0; i < h_prop_codes.length; i++) {
            if (prop_name.equals(h_prop_codes[i])) {
                updateHierarchy(i);
            }
        }
    }

    public void updateInVocabulary(String oldLabel, CGObject cg_type) {
        // The type's nature picks the hierarchy (2 concept, 4 relation, 6 nesting), which is told
        // that the label changed.
        int num_hierarchy = -1;
        switch (cg_type.getNature()) {
        case 2:
            num_hierarchy = 0;
            break;
        case 4:
            num_hierarchy = 1;
            break;
        case 6:
            num_hierarchy = 2;
            break;
        }

        HierarchyProperty h_prop = (HierarchyProperty) getVocabulary().getProperty(
        h_prop_codes[num_hierarchy]);
        h_prop.labelChanged(oldLabel, cg_type);
    }

    public boolean updatePatternSet2() {
        // Works like updateGraphSet2 for open graphs carrying a pattern property, but it runs
        // whether or not the document is dirty.
        HierarchyProperty hp = (HierarchyProperty) docManager.getPatternSet().getProperty(
        "GRAPH_HIERARCHY");
        docManager.getPatternSet().getProperty("GRAPH_HIERARCHY");

        Enumeration e = edited_graphs.elements();

        while (e.hasMoreElements()) {

            CGObject graph = (CGObject) e.nextElement();

            // if the graph is not a pattern
            // continue loop
            if (graph == qgraph || graph.getProperty("pattern") == null) {
                continue;
            }
            Boolean _reduced = (Boolean) graph.getPropertyValue("REDUCED");
            boolean reduced = (_reduced == null ? false : _reduced.booleanValue());

            try {
                if (reduced) {
                    updateGraph(graph);
                } else {
                    if (!hp.isRoot(graph)) {
                        hp.updateBranch(graph, updateGraph(graph));
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                errorListPanel.addMessage(graph, null, 0, "Exception occurs:" + ex, null);
            }
        }

        // Compute the pattern hierarchy

        hp.run();
        Vector new_roots = hp.getRoots();

        Vector graphs = new Vector();
        for (Enumeration e1 = new_roots.elements(); e1.hasMoreElements();) {
            CGObject graph = (CGObject) e1.nextElement();
            try {
                graphs.addAll(updateGraph(graph));
            } catch (Exception ex) {
                errorListPanel.addMessage(graph, null, 0, "" + ex, null);
            }
        }
        hp.update(graphs);
        hp.run();

        // Pattern set validation
        if (errorListPanel.getMessageCount() == 0) {
            return true;
        }
        return false;
    }

    public boolean updateProtoSet2() {
        // Works like updatePatternSet2 for open graphs carrying a pointer property, against the
        // prototype set.
        HierarchyProperty hp = (HierarchyProperty) docManager.getProtoSet().getProperty(
        "GRAPH_HIERARCHY");
        docManager.getProtoSet().getProperty("GRAPH_HIERARCHY");

        Enumeration e = edited_graphs.elements();

        while (e.hasMoreElements()) {
            CGObject _graph = (CGObject) e.nextElement();

            // if the graph is not a prototype
            // continue loop
            if (_graph == qgraph || _graph.getProperty("pointer") == null) {
                continue;
            }
            Boolean _reduced = (Boolean) _graph.getPropertyValue("REDUCED");
            boolean reduced = (_reduced == null ? false : _reduced.booleanValue());

            try {
                if (reduced) {
                    updateGraph(_graph);
                } else {
                    if (!hp.isRoot(_graph)) {
                        hp.updateBranch(_graph, 
                        		updateGraph(_graph));
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                errorListPanel.addMessage(_graph, null, 0, "Exception occurs:" + ex, null);
            }
        }

        // Compute the prototype hierarchy

        hp.run();
        Vector new_roots = hp.getRoots();

        Vector graphs = new Vector();
        for (Enumeration e1 = new_roots.elements(); e1.hasMoreElements();) {
            CGObject graph = (CGObject) e1.nextElement();
            try {
                graphs.addAll(updateGraph(graph));
            } catch (Exception ex) {
                errorListPanel.addMessage(graph, null, 0, "" + ex, null);
            }
        }
        hp.update(graphs);
        hp.run();
        // Prototype set validation
        if (errorListPanel.getMessageCount() == 0) {
            return true;
        }
        return false;
    }

    public boolean updateQueryGraph() {
    	// build and validate query graph
    	try {
    		updateGraph(qgraph);
    	} catch(Exception e) {
    		return false;
    	}
    	return true;
    }

    public boolean updateRequest(CGObject graph) {
        // Rebuilds the given graph from the request editor's cells, using throwaway collections
        // for the outputs.
        errorListPanel.clearMessages();
        TallaTecEditor ed = getQueryEditor();
        MutableTreeNode[] roots = ed.getTreeNodes();
        try {
            buildGraph(roots, graph, new Vector(), new Vector(), new Vector(), new Hashtable(), new Hashtable());
        } catch (Exception ex) {
            return false;
        }
        return true;
    }

    private boolean verifySignatureCompatibility(HierarchyProperty.HNode node, HierarchyProperty h_prop) {
        boolean avail = true;
        HierarchyProperty hpropct = (HierarchyProperty) getVocabulary().getProperty(
        "CONCEPT_TYPE_HIERARCHY");
        CGObject relationType = node.cog;
        SignatureProperty sp = (SignatureProperty) relationType.getProperty("signature");
        // Each child relation type must have the parent's arity and, position by position, a
        // concept type that is a kind of the parent's. Example: parent (Person, Object) and child
        // (Student, Book) pass if Student is a kind of Person and Book a kind of Object.
        for (Enumeration e = node.children(); e.hasMoreElements();) {
            HierarchyProperty.HNode node2 = (HierarchyProperty.HNode) e.nextElement();
            SignatureProperty sp2 = (SignatureProperty) node2.cog.getProperty("signature");
            Vector v;
            if (sp.getArity() == sp2.getArity()) {
                for (int num_order = 1; num_order <= sp.getArity(); num_order++) {
                    String parentId = (String) sp.getTypeIdAt(num_order);
                    String childId = (String) sp2.getTypeIdAt(num_order);

                    CGObject ctChild = hpropct.searchById(childId);
                    CGObject ctParent = hpropct.searchById(parentId);
                    TypeProperty childType = new TypeProperty(ctChild);
                    TypeProperty parentType = new TypeProperty(ctParent);
                    if (!hpropct.isKindOf(childType, parentType)) {
                        v = new Vector();
                        v.addElement(relationType);
                        v.addElement(node2.cog);
                        errorListPanel.addMessage(
                        		1,
                        v,
                        0,
                        "Signatures are not compatible: "+ctChild+" is not a kind of "+ctParent+" (num order="+num_order+")",
                        null);
                        avail = false;
                    }
                }
            } else {
                v = new Vector();
                v.addElement(relationType);
                v.addElement(node2.cog);
                errorListPanel.addMessage(1, v, 0, "Relations types on same branch must have same arity", null);
                avail = false;
            }

            // Descends into every child, even after an error, so every branch is reported.
            if (!verifySignatureCompatibility(node2, h_prop)) {
                avail = false;
            }
        }// end for
        return avail;
    }

    public boolean zoomInGraph(CGObject nested_graph) {
        // Replaces the current tab with an editor for the nested graph, keeping the zoom and the
        // visible area; the first type id of the nested graph becomes its ontologic dimension.
        TallaTecEditor initial_ed = getCurrentEditor();
        if (initial_ed == null) {
            return false;
        }
        double zoom = initial_ed.getScale();
        Rectangle r = initial_ed.getVisibleRect();
        int index = editorTabbedPane.getSelectedIndex();

        editorTabbedPane.remove(index);
        TallaTecEditor ed = editGraph(nested_graph.getType() == null ? null : ((CGObject)nested_graph.getType().getTypes().get(0)).getId(), 
        		nested_graph, true, Color.blue, 'f', null);
        ed.setScale(zoom);
        ed.scrollRectToVisible(r);
        return true;
    }

    public void zoomOutGraph(CGObject nested_graph, boolean select) {
        // Replaces the nested graph's tab, at the same index, with the first root it is a
        // primitive kind of, keeping the zoom and scrolling to the nested graph.
        if (nested_graph == null) {
            return;
        }
        int index = editorTabbedPane.getEditorIndex(nested_graph.getId());

        TallaTecEditor initial_ed = editorTabbedPane.getEditorAt(index);
        double zoom = initial_ed.getScale();
        Rectangle r = initial_ed.getVisibleRect();

        HierarchyProperty ghprop = (HierarchyProperty) docManager.getGraphSet().getProperty(
        "GRAPH_HIERARCHY");
        Vector roots = ghprop.getRoots();
        for (Enumeration e = roots.elements(); e.hasMoreElements();) {
            CGObject root = (CGObject) e.nextElement();
            if (ghprop.isPrimitiveKindOf(nested_graph, root)) {
                editorTabbedPane.remove(index);
                TallaTecEditor ed = editGraphAt(root, select, Color.blue, 'F', null, index);
                ed.setScale(zoom);
                ed.scrollObjectToVisible(nested_graph);
                break;
            }
        }

    }

    /**
     * Renders a module of a list by its label.
     *
     * @see EditorManager
     */

    protected class ModuleRenderer extends JLabel implements ListCellRenderer {

        /**
         * True if the item is selected, false otherwise.
         */

        protected boolean selected;

        /**
         * Shows the module's label in white when selected and black otherwise; the selected state
         * is kept for paint.
         */
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            CGObject module = (CGObject) value;
            setText((String) module.getPropertyValue("LABEL"));
            setFont(new Font("SansSerif", Font.PLAIN, 11));
            if (isSelected) {
                setForeground(Color.white);
            } else {
                setForeground(Color.black);
            }
            selected = isSelected;
            return this;
        }

        /**
         * Fills the background before the label is drawn on top: dark gray when selected, white
         * otherwise. With both an icon and text, the fill starts after the icon. Example: a
         * 16-pixel icon and a gap of 4 start the fill at 20.
         */
        public void paint(Graphics g) {
            Icon currentI = getIcon();
            Color bColor;

            if (selected) {
                bColor = Color.darkGray;
            } else {
                bColor = Color.white;
            }
            g.setColor(bColor);

            if (currentI != null && getText() != null) {
                int offset = (currentI.getIconWidth() + getIconTextGap());
                g.fillRect(offset, 0, getWidth() - 1 - offset, getHeight() - 1);
            } else {
                g.fillRect(0, 0, getWidth() - 1, getHeight() - 1);
            }

            super.paint(g);
        }
    }

    public void closeEditor(CGObject graph) {
        // Close the editor
        if (isEditorOpened(graph)) {
            editorTabbedPane.removeEditor(graph.getId());
            editorTabbedPane.removeEditor(graph.getId() + "(r)");
        }
        // remove graph from edited_graphs
        if (edited_graphs.containsKey(graph.getId())) {
            edited_graphs.remove(graph.getId());
        }
    }

    public boolean isEditorOpened(CGObject graph) {
    	// True when a full or a reduced tab for the graph is open.
    	if (!editorTabbedPane.isEditorOpened(graph.getId())
    			&& !editorTabbedPane.isEditorOpened(graph.getId() + "(r)")) {
    		return false;
    	}
    	return true;
    }

    protected JPanel createConstraintPanel() {
        // Tree of the negative constraint roots; a double click opens a constraint in red with the
        // mnemonic C, with no size limit.
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        HierarchyProperty hp = (HierarchyProperty) getGraphSet().getProperty(
        "NEGATIVE_CONSTRAINTS_HIERARCHY");
        Vector roots = hp.getRoots();
        final GraphJTree tree = new GraphJTree(roots);
        JScrollPane scrollpane = new JScrollPane(tree);
        panel.add(scrollpane, BorderLayout.CENTER);

        final JLabel label = new JLabel();
        panel.add(label, BorderLayout.SOUTH);
        label.setFont(new Font("SansSerif", Font.PLAIN, 11));
        MouseListener ml = new MouseAdapter() {

            @Override
            public void mousePressed(MouseEvent e) {
                int selRow = tree.getRowForLocation(e.getX(), e.getY());
                TreePath selPath = tree.getPathForLocation(e.getX(), e.getY());
                if (selRow != -1) {
                    TreeNode node = (TreeNode) (selPath.getLastPathComponent());
                    label.setText(node + "");
                }
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                int selRow = tree.getRowForLocation(e.getX(), e.getY());
                TreePath selPath = tree.getPathForLocation(e.getX(), e.getY());
                if (selRow != -1) {
                    if (e.getClickCount() == 1 && (SwingUtilities.isRightMouseButton(e)
                            || e.isPopupTrigger())) {
                        tree.setSelectionPath(selPath);
                        JPopupMenu menu = EditorMenuFactory.instance().
                                createConstraintTreeNodePopupMenu(tree, selPath);
                        menu.show(tree, e.getX(), e.getY());
                    } else if (e.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(e)) {
                        DefaultMutableTreeNode node = (DefaultMutableTreeNode) (selPath.
                                getLastPathComponent());
                        if (node.getUserObject() != null
                                && node.getUserObject() instanceof CGObject) {
                            CGObject graph = (CGObject) node.getUserObject();
                            TallaTecEditor editor = editGraph(graph, true, Color.red, 'C', null);
                            if (editor != null) {
                                EditorManager.instance().selectGraphEditor(graph);
                            }
                        }
                    }
                }
            }

        };
        tree.addMouseListener(ml);
        panel.addMouseListener(ml);
        return panel;
    }

    protected boolean controlSimpleGraph(CGObject graph) {

        // A simple graph has no nested graphs and no coreference classes. Each concept holding
        // nested graphs and each coreference circuit is reported.
        SGGraphProperty gprop = (SGGraphProperty) graph.getProperty("GRAPH_PROPERTY");
        Vector obj = new Vector();

        //1. Simple graph must not contain nested graph(s).
        boolean correct = true;
        for (Iterator it = gprop.getConceptIterator(); it.hasNext();) {
            CGObject concept = (CGObject) it.next();
            if (gprop.getNestedGraphVector(concept).size() > 0) {
                obj.clear();
                obj.add(concept);
                errorListPanel.addMessage(graph, obj, 0, "Simple graph must not contain nested graphs", null);
                correct = false;
            }
        }

        //2. Simple graph must not contain correference class(es).
        CorefProperty corefProp = (CorefProperty) graph.getProperty("COREF");
        if (corefProp != null) {
            Vector<Vector<CGObject>> corefClasses = corefProp.getCircuits();
            for (Vector<CGObject> corefClass : corefClasses) {
                errorListPanel.addMessage(graph, corefClass, 0, "Simple graph must not contain correference classes", null);
                correct = false;
            }
        }

        return correct;
    }
    protected boolean controlWithoutMarkers(CGObject graph, CGObject to_level_graph) {
        // Reports each concept whose referent is not generic.
        boolean correct = true;
        SGGraphProperty prop = (SGGraphProperty) graph.getProperty("GRAPH_PROPERTY");
        Iterator<CGObject> cIt = prop.getConceptIterator();
        Vector errorElement = new Vector();
        while (cIt.hasNext()) {
            CGObject concept = cIt.next();
            ReferentProperty refProp = (ReferentProperty) concept.getProperty("referent");
            // only generic markers are allowed
            if (!refProp.isGeneric()) {
                errorElement = new Vector();
                errorElement.add(concept);
                errorListPanel.addMessage(to_level_graph, errorElement, 0, "Individual markers don't allowed in this graph", null);
                correct = false;
            }
        }
        return correct;
    }

    public String getLanguage() {
        // Example: with no language selected and no profile entry, the result is "en".
        if (current_language == null) {
            LanguageProperty langProp = (LanguageProperty) ProfileHandler.instance().getProperty(
            "general", "language");
            if (langProp != null) {
                current_language = langProp.getCurrentLanguage();
            }
        }
        return (current_language == null ? "en" : current_language);
    }

    public String getPrivilegedLanguage() {
        // Cached after the first call, from the application profile or "en" when there is none.
        if (privileged_language == null) {
            AppliInformationProperty appliInfoProp = (AppliInformationProperty) ProfileHandler.instance().
            getProperty("general", "application_info");
            if (appliInfoProp != null) {
                privileged_language = appliInfoProp.getDefaultLanguage();
            } else {
                privileged_language = "en";
            }
        }
        return privileged_language;
    }

    public void setLanguage(String lang) {
        current_language = lang;
    }
    public void clearGraphSet() {
        // Closes every editor tab, hierarchy editors included, empties edited_graphs and clears
        // the graph set in the DocManager.
        editorTabbedPane.removeAll();
        edited_graphs.clear();
        docManager.clearGraphSet();
    }

}
