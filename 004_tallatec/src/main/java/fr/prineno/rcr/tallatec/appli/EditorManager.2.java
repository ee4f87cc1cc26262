package fr.prineno.rcr.tallatec.appli;

import fr.prineno.rcr.tallatec.TallaTecEditor;
import fr.prineno.rcr.tallatec.TallatecEditorListener;
import fr.prineno.rcr.tallatec.appli.action.TransitiveReductionAction;
import fr.prineno.rcr.tallatec.model.BannedTypesProperty;
import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.CGObjectConnection;
import fr.prineno.rcr.tallatec.model.CGObjectProperty;
import fr.prineno.rcr.tallatec.model.CorefProperty;
import fr.prineno.rcr.tallatec.model.FrontierProperty;
import fr.prineno.rcr.tallatec.model.HierarchyProperty;
import fr.prineno.rcr.tallatec.model.MarkerProperty;
import fr.prineno.rcr.tallatec.model.ModuleProperty;
import fr.prineno.rcr.tallatec.model.SGGraphProperty;
import fr.prineno.rcr.tallatec.model.SignatureProperty;
import fr.prineno.rcr.tallatec.model.TypeListProperty;
import fr.prineno.rcr.tallatec.model.TypeProperty;
import fr.prineno.rcr.tallatec.util.HierarchyJTree;
import java.awt.event.ActionEvent;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.tree.TreeNode;

public class EditorManager implements TallatecEditorListener {

	protected MessageTablePanel errorListPanel = null;
    protected HierarchyJTree[] h_tree = new HierarchyJTree[3];
    
	/**
	 * Index i names the hierarchy property for h_tree[i] and for num_hierarchy i in
	 * controlHierarchy.
	 */
	protected final String[] h_prop_codes = { "CONCEPT_TYPE_HIERARCHY",
            "RELATION_TYPE_HIERARCHY", "NESTING_TYPE_HIERARCHY" };
	
	private static EditorManager instance = null;
	
	protected boolean controlGraph(CGObject graph, CGObject to_level_graph) {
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
		// A missing or failing GRAPH_PROPERTY ends the check at once. All later checks iterate
		// over its contents.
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
			// Simple-graph control applies to the top-level graph when it has nature 8 or a
			// graph_type of negative_constraint, prototypic or pattern.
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
			// A negative constraint is checked for markers on the graph itself.
			if ( ! controlWithoutMarkers(graph, graph))
				prop_avail = false;
		}

		if (graph.getNature() == 8) {
			System.out.println("rule");
			if (! controleCorresForRules(graph)) {
				prop_avail = false;
			}
		}		

		CorefProperty corefProp = (CorefProperty) graph.getProperty("COREF");
		boolean pb=false;
		if (corefProp != null){
			corefProp.run();
			if (!corefProp.available()) {
				errorListPanel.addMessage(to_level_graph, null, corefProp, null);
				pb=true;
			}
		}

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

		// Pass 0 walks concepts, pass 1 relations and pass 2 edges. Every property of every object
		// is run, and each failure is reported against that object alone.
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

		// Banned types are only looked for when the concept type hierarchy is conjunctive.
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

		Iterator it_rel = gprop.getRelationIterator();
		while (it_rel.hasNext()) {
			CGObject r = (CGObject) it_rel.next();
			Vector adjacents = gprop.getAdjacents(r);
			TypeProperty tprop = (TypeProperty) r.getProperty("type");
			// Arity and edge-order checks run only when the relation hierarchy is not conjunctive.
			// The relation type is taken from the first entry of the relation's type list.
			if (!rprop.isConjunctive()) {
				// check relation arity and order numbers
				CGObject rt = rprop.searchById(((CGObject) tprop.getTypes().get(0))
						.getId());
				SignatureProperty signature_prop = (SignatureProperty) rt
						.getProperty("signature");
				Vector signature = (Vector) signature_prop.getValue();
				int nb_edge = 0;
				for (int i = 0; i < adjacents.size(); i++) {
					nb_edge += gprop.getEdges(r,
							(CGObject) adjacents.elementAt(i)).size();
				}
				// diff is the signature size minus the number of edges counted over all adjacent
				// concepts. A concept linked twice counts twice. Example: a signature of 3 with 4
				// edges gives -1, reported as "suppress 1 edge(s)"; with 2 edges it gives 1 and
				// asks to complete the neighbourhood.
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
							if (numorders.get(snumorder) != null) {
								Vector v = new Vector();
								v.addElement(r);
								v.addElement(concept);
								v.addElement(cnx);
								errorListPanel.addMessage(to_level_graph, v, 0,
										"contains duplicated edge labels", null);
							} else {
								numorders.put(snumorder, "");
							}
							int num_order = -1;
							// A label that does not parse as an integer is reported and that edge
							// is skipped. This includes a null label, which makes parseInt throw.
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
							// Labels are 1-based and must lie in 1..arity. Label n selects
							// signature element n-1, so with arity 2 only "1" and "2" pass.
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
							// The adjacent concept's type must be a kind of the signature
							// parameter at that position.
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
		boolean correct = true;
		FrontierProperty frontierprop = (FrontierProperty) rule.getProperty("FRONTIER");
		HierarchyProperty hprop = (HierarchyProperty) instance().getVocabulary().getProperty(
				"CONCEPT_TYPE_HIERARCHY");
		BannedTypesProperty bannedTypes = hprop.getBannedTypes();
		
		Iterator<CGObject> cIt = frontierprop.getConceptIterator();
		// For each concept check uniqueness of correspondence link
		while (cIt.hasNext()){
			CGObject corresConcept = cIt.next();
			if (corresConcept == null)
				continue;
			Vector adjacents = frontierprop.getAdjacents(corresConcept);
			// A frontier concept with more than one adjacent has several correspondence links. The
			// message lists those adjacents and the concept itself.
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
			// The combined types of both ends of a frontier link are tested together. Source types
			// {A} and target {B} are checked as {A, B}.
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
		// Each control starts with an empty message list. The list is shown whether or not the
		// check passed.
		errorListPanel.clearMessages();
		switch (num_hierarchy) {
		case 0:
			if (getConceptTypeEditor() != null)
				updateHierarchy(0);
			ret = controlConceptTypeHierarchy();
			// The tree view is refreshed only after a successful check.
			if (ret) { // update display after so/sub check
				h_tree[0].update();
				errorListPanel.addMessage(2, "Concept type hierarchy is correct", null);
			}
			break;
		case 1:
			if (getRelationTypeEditor() != null)
				updateHierarchy(1);
			// The concept type hierarchy is checked first and its messages are then cleared, so
			// only relation results remain. The "correct" message appears only when both
			// hierarchies pass.
			boolean ct_ok = controlConceptTypeHierarchy();
			errorListPanel.clearMessages(); // clean previous results
			ret = controlRelationTypeHierarchy(ct_ok);
			if (ret) { // update display after so/sub check
				h_tree[1].update();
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
		// The vocabulary must be valid before graphs are refreshed. The graph, pattern and
		// prototype sets are updated before the current graph is checked.
		if ( ! controlVocabulary()) { 
			showErrorListPane();
			return false;
		}
		errorListPanel.clearMessages();
		updateGraphSet2();
		updatePatternSet2();
		updateProtoSet2();
		// The error table is cleared here as well, so only this graph's results are shown.
		getErrorTablePane().clearMessages();
		if ( ! controlGraph(getCurrentGraph())) {
			showErrorListPane();
			return false;
		}
		return true;
	}
	
	/**
	 * Check that all RELATION composed with concepts belong to the list of concept types for all modules
	 */
	protected boolean controlModules() {
		if(getVocabulary() == null)
			return false;
		HierarchyProperty ctprop = (HierarchyProperty) this.getVocabulary().getProperty("CONCEPT_TYPE_HIERARCHY");
		HierarchyProperty rtprop = (HierarchyProperty) this.getVocabulary().getProperty("RELATION_TYPE_HIERARCHY");
		HierarchyProperty ntprop = (HierarchyProperty) this.getVocabulary().getProperty("NESTING_TYPE_HIERARCHY");
		ModuleProperty moduleProp = (ModuleProperty) this.getVocabulary().getProperty("MODULES");
		// A vocabulary without MODULES passes.
		if(moduleProp == null)
			return true;
		boolean avail = true;
		Iterator i = moduleProp.getIterator();
		while(i.hasNext()) {
			CGObject module = (CGObject) i.next();
			TypeListProperty conceptsProp = (TypeListProperty) module.getProperty("CONCEPT_TYPE");
			Object[] relations =  (Object[])module.getPropertyValue("RELATION_TYPE");
			for(int ii = 0;ii < relations.length;ii++) {
				CGObject rel = rtprop.searchById( (String) relations[ii]);
				SignatureProperty sp = (SignatureProperty) rel.getProperty("signature");
				for(int iii = 0;iii < sp.getArity();iii++) {
					// Signature type ids are 1-based, so position iii+1 is read for loop index
					// iii.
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
		// Failing object properties stop the check before the hierarchy itself is run.
		if (prop_not_avail)
			return false;
		h_prop.run();
		if (!h_prop.available()) {
			errorListPanel.addMessage(2, null, h_prop, null);
			return false;
		}
		TreeNode r = h_prop.getRoot();
		Enumeration e = r.children();
		while (e.hasMoreElements()) {
			HierarchyProperty.HNode node = (HierarchyProperty.HNode) e.nextElement();
			controlNestingTypeModuleDependency(node); // check module consistency
		}
		// Several maximal elements and redundant arcs are reported, but they do not make the
		// method return false.
		Vector roots = h_prop.getRoots();
		if (roots.size() > 1) {
			errorListPanel.addMessage(2, roots, 1,
					"Nesting type hierarchy contains more than one maximal element ("
							+ roots.size() + ")", null);
		}
		Vector edges = h_prop.getTransitiveEdges();
		// One transitive reduction action is shared by every redundant-arc message. "Remove it"
		// deletes just that arc.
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
					// Opens the nesting hierarchy editor, then removes the arc captured when the
					// message was built.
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
}
