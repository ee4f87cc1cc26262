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

public class EditorManager implements TallatecEditorListener{
	
	protected DocManager docManager = new DocManager();
	protected Hashtable edited_graphs = new Hashtable();
	protected Frame mainFrame = null;
	protected TallatecTabbedPane execTabbedPane = null;
	protected TallatecTabbedPane hierarchyTabbedPane = null;
	protected TallatecTabbedPane graphTabbedPane = null;
	protected EditorTabbedPane editorTabbedPane = null;
	protected TallatecTabbedPane resourceTPane;
	protected LanguageSelectorPanel languageSelectorPanel;
	protected ModuleSelectorPanel moduleSelectorPanel;
	protected String current_language = null;
	protected String privileged_language = null;
	protected CGObject current_module = null;
	protected MessageTablePanel errorListPanel = null;
	protected MessageTablePanel resultListPanel = null;
	protected JSplitPane jSplitPane2 = null;
	protected JSplitPane jSplitPane = null;
	protected CGObject qgraph = null;
	protected TallaTecEditor qeditor = null;
	protected String[] h_editors_id = new String[3];
	protected HierarchyJTree[] h_tree = new HierarchyJTree[3];
	protected HierarchyJTree[] module_tree = new HierarchyJTree[3];
	protected GraphJTree graphJTree = null;
	protected GraphJTree protoGraphJTree = null;
	protected GraphJTree patternGraphJTree = null;
	/**
	 * Index 0, 1 and 2 here match the same index in h_names, h_tooltips, h_editors_id, h_tree and
	 * module_tree.
	 */
	protected final String[] h_prop_codes = {"CONCEPT_TYPE_HIERARCHY", "RELATION_TYPE_HIERARCHY",
			"NESTING_TYPE_HIERARCHY"};
	protected final String[] h_names = {"Concepts", "Relations", "Nesting"};
	protected final String[] h_tooltips = {"Concept type hierarchy", "Relation type hierarchy",
			"Nesting type hierarchy"};

	private EditorManager() {
		// empty constructor.
	}
	//create and return the only instance of EditorManager class
	private static EditorManager instance = null;
	
	/**
	 * Created on the first call and returned unchanged afterwards.
	 */
	public static EditorManager instance() {
		if (instance == null)
			instance = new EditorManager();
		
		return instance;
	}

	/**Update the displayed text of the CGObject.
	 */
	public static void updateDisplayedText(CGObject cg_object) {
		// Only natures 1, 3 and 5 get a display text; any other nature is left untouched. String
		// concatenation turns a missing type or referent into the text "null".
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
    	// These tables are keyed by object id and hold only what is found at this nesting level,
    	// so the edge filter below keeps only edges whose ends sit in this graph.
    	Hashtable new_concepts = new Hashtable();
    	Hashtable new_relations = new Hashtable();
    	Hashtable new_nestedGraphs = new Hashtable();
    	Vector new_edges = new Vector();
    	Vector concept_with_ng = new Vector();

    	for (int i=0; i<roots.length; i++) {
    		MutableTreeNode dmt = roots[i];
    		if (dmt instanceof TallatecEdgeGraphCell) 	{
    			// The edges vector is shared by every recursion level, so it collects edges from
    			// outer and inner graphs alike.
    			edges.addElement( ((TallatecEdgeGraphCell) dmt).getCGObject() );
    		} else if (dmt instanceof TallatecGraphCell) {
    			// A cell with more than one child is taken to carry nested graphs; those are
    			// rebuilt after the whole level is scanned.
    			if (dmt.getChildCount()>1) {
    				concept_with_ng.addElement(dmt);
    			}
    			CGObject vertice = ((TallatecGraphCell) dmt).getCGObject();
    			if (vertice.getNature() == 1) {
    				Map cellAttr = ((TallatecGraphCell) dmt).getAttributes();
    				// Each cell must carry a "bounds" attribute; its top-left corner becomes the
    				// stored position.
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
    				// One misplaced object aborts the whole rebuild, after its error has been
    				// listed.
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
					if (dmt2 instanceof TallatecGraphCell) {
						CGObject ng = ((TallatecGraphCell) dmt2).getCGObject();
						// Graphs is filled in pairs: each nested graph, then the connection from
						// its container to it.
						graphs.addElement(ng);
						graphs.addElement(new CGObjectConnection(container, ng));
						// The array is sized by the child count and filled by the enumeration, so
						// every slot is used.
						MutableTreeNode[] n_roots = new MutableTreeNode[dmt2.getChildCount()];
						int count = 0;
						// make an array containing all the vertices of the graph
						Enumeration e3 = dmt2.children();
						while (e3.hasMoreElements()) {
							n_roots[count] = (MutableTreeNode)e3.nextElement();
							count++;
						}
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
			// A nature 12 edge is kept only when both ends are a concept or relation of this
			// level. Any other edge is passed on only when its source is a concept of this level.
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
		// Runs only after all nested graphs are rebuilt, so the lists in new_nestedGraphs are
		// complete.
		sgGraphProperty.update(new_concepts, new_relations, new_nestedGraphs, new_edges, removeHistory);
	
		// update global structure with new values
		edited_vertices.putAll(new_concepts); 
		edited_vertices.putAll(new_relations); 
		// Nested-graph lists are keyed by the owning concept's id and put last, so that concept's
		// entry ends up holding its Vector of nested graphs.
		edited_vertices.putAll(new_nestedGraphs);
    }

	/**
	 * Extract all the graphs in a graph recursively.
	 * Build a vector containing all the graphs
	 *
	 */
	private void buildGraph2(CGObject graph, Vector graphs) {
		// Fills graphs in the same pairs as buildGraph, depth first: a nested graph, its
		// connection from the parent, then its own nested graphs.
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
		Dimension dlgSize = dlg.getSize();
		Dimension frmSize = mainFrame.getSize();
		Point loc = mainFrame.getLocation();
		// Example: an 800x600 frame at (100,50) and a 200x100 dialog give (400,300). A dialog
		// larger than the frame gets an offset before the frame's corner.
		dlg.setLocation((frmSize.width - dlgSize.width) / 2 + loc.x,
				(frmSize.height - dlgSize.height) / 2 + loc.y);
	}

	//***********************************Applications Functions****************
	public void closeAll() {
		// Server disconnect failures are only printed, so the local state below is still cleared.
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
	}

	public void collapseMessagePanel() {
		// A location beyond the pane's size leaves the message panel at the far end with no space.
		jSplitPane2.setDividerLocation(5000);
	}

	public void collapseResourcePanel() {
		// A location of 0 gives all the space to the other side of the pane.
		jSplitPane.setDividerLocation(0);
	}

	/**
	 * Realize the control part of the application The error list pane is
	 * expanded after the control Returns false if the control goes wrong, i.e. a
	 * critical error is found (a property is dead)
	 */
	public boolean control() {
		AppliInformationProperty appliInfoProp = (AppliInformationProperty)ProfileHandler.instance().getProperty("general", "application_info");
		errorListPanel.clearMessages(); // new control

		// A broken vocabulary stops the control before any graph is looked at.
		if (!controlVocabulary()) {
			showErrorListPane();
			return false;
		}

		EditorPermissionsProperty permProp = (EditorPermissionsProperty)ProfileHandler.instance().getProperty("permission", "editors_permissions");
		// A missing permission property counts as full permission. Without fact or rule changes,
		// or without a graph set, only the vocabulary is controlled.
		if ((permProp == null || (permProp.allowChangeFacts() || permProp.allowChangeRules())) && docManager.getGraphSet() != null) {
			// Editor contents are pushed into the model first so the properties below run on
			// current data.
			updateGraphSet2();
			updatePatternSet2();
			updateProtoSet2();

			// run properties of root object (eg correctness etc.)
			boolean prop_avail = true;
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

			// A dead property of the root object stops the control before any graph is checked.
			if (!prop_avail) {
				showErrorListPane();
				return false;
			}

			CGObject cur_graph = getCurrentGraph();
			// A current graph of nature 5 is not checked first; it is not skipped in the loop
			// below, so it is checked there once.
			if (cur_graph != null && cur_graph.getNature() != 5)
				prop_avail = controlGraph(cur_graph);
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

			if (prop_avail) {
				// Rule graphs are reached only when every fact graph passed.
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

			// Negative constraints are checked unless the application info forbids them; the
			// document may have no such hierarchy.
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

		} else {
			// only the vocabulary can be controlled
			if (errorListPanel.getMessageCount() == 0)
				errorListPanel.addMessage(2, "Vocabulary is correct", null);
			else
				errorListPanel.addMessage(2, "Vocabulary contains no critical error", null);
			showErrorListPane();
			return true;
		}

		// With no message at all the document is called correct; otherwise the listed messages are
		// reported as non-critical.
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
		if (getVocabulary() == null)
			return false;

		// An open hierarchy editor is written back first so the check sees its current state.
		if (getHierarchyEditor(0) != null)
			updateHierarchy(0); // up to date vocabulary

		boolean prop_not_avail = false;
		HierarchyProperty h_prop = (HierarchyProperty) getVocabulary().getProperty(h_prop_codes[0]);
		if (h_prop == null) {
			errorListPanel.addMessage(getVocabulary(), null, 0, "main property " + h_prop_codes[0] + " missing in concept type hierarchy", null);
			return false;
		}

		// Every type is checked before returning so all errors are listed at once. Each property
		// goes to the list whether or not it is available.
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

		// The whole-hierarchy property runs only once every type's own properties are available.
		h_prop.run();
		if (!h_prop.available()) {
			errorListPanel.addMessage(0, null, h_prop, null);
			return false;
		}

		// display a warning if there are more than 1 root
		Vector roots = h_prop.getRoots();
		// More than one root is only a warning and does not fail the control.
		if (roots.size() > 1)
			errorListPanel.addMessage(0, roots, 1,
					"Hierarchy graph contains more than one maximal element (" + roots.size() + ")", null);

		// display a warning if there are redondant edges
		Vector edges = h_prop.getTransitiveEdges();
		TransitiveReductionAction transitive_reduction = new TransitiveReductionAction(0);
		for (Enumeration e = edges.elements(); e.hasMoreElements();) {
			final CGObjectConnection cnx = (CGObjectConnection) e.nextElement();
			Vector concerned = new Vector();
			concerned.addElement(cnx.getSource());
			concerned.addElement(cnx.getTarget());
			concerned.addElement(cnx);
			Vector actions = new Vector();
			// Each redundant edge gets its own action that opens concept hierarchy editor 0 and
			// removes that edge; the reduction action is shared by all of them.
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
		switch (graph.getNature()) {
		// Natures 5 and 7 use the negative constraint hierarchy when graph_type is
		// "negative_constraint", the graph hierarchy otherwise.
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
		// The walk visits every graph even after a failure so that all errors get listed.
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

}
