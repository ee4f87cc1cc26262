/*
 * Checks a project's vocabulary and conceptual graphs for consistency and reports every problem
 * through the project environment's message list. control can run controlVocabulary first, then
 * saves pending edits and checks the current edited graph and each graph set in turn.
 * controlGraphSet hands every nested graph to controlGraph, which checks concept types, banned
 * types, relation arity, edge labels and relation signatures. Problems sent with code 0 make a
 * check return false, while redundant arcs and extra maximal elements are sent with code 1 and
 * only warn.
 */
package fr.prineno.rcr.tallatec2.ui.project;

import fr.prineno.rcr.tallatec2.kernel.model.BannedTypes;
import fr.prineno.rcr.tallatec2.kernel.model.CGraph;
import fr.prineno.rcr.tallatec2.kernel.model.CREdge;
import fr.prineno.rcr.tallatec2.kernel.model.CgObject;
import fr.prineno.rcr.tallatec2.kernel.model.Concept;
import fr.prineno.rcr.tallatec2.kernel.model.GraphSet;
import fr.prineno.rcr.tallatec2.kernel.model.IEdge;
import fr.prineno.rcr.tallatec2.kernel.model.Relation;
import fr.prineno.rcr.tallatec2.kernel.model.Rule;
import fr.prineno.rcr.tallatec2.kernel.util.Controler;
import fr.prineno.rcr.tallatec2.kernel.util.Hierarchy;
import fr.prineno.rcr.tallatec2.ui.edition.JGraphEdition;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.AbstractAction;
import javax.swing.Action;

/**
 * 
 * Contains the methods used to check the consistency of TALLATEC2 documents.
 * 
 * 
 */
public class DefaultControler extends Controler {

	/**
	 * Project environment that supplies the vocabulary, the graph sets and the language, and
	 * collects all messages produced here.
	 */
	private ITallatecProject pEnv;

	public DefaultControler(ITallatecProject pEnv) {
		this.pEnv = pEnv;
	}

	public boolean control(boolean control_vocabulary) {

		// Clears earlier messages so that getMessageCount further down counts only what this run
		// reports.
		pEnv.clearMessages();

		if (control_vocabulary) {
			if (!controlVocabulary()) {
				pEnv.getViewHandler().getErrorView().restoreFocus();
				return false;
			}
		}

		try {
			// Edits are saved before checking so the checks see the content being edited; if
			// saving throws, its message is reported and nothing is checked.
			pEnv.saveEditions();
		} catch (Exception ex) {
			pEnv.addMessage(0, ex.getMessage(), null);
			return false;
		}

		CgObject cur_graph = pEnv.getCurrentEditedObject();
		boolean prop_avail = true;

		if (cur_graph != null && cur_graph instanceof CGraph) {
			prop_avail = controlGraph((CGraph) cur_graph);
		}
		// Each set is checked only while no error has been found, so an error in one set stops the
		// sets after it from being checked.
		if (prop_avail) {
			prop_avail = controlGraphSet(pEnv.getGraphSet());
		}
		if (prop_avail) {
			prop_avail = controlGraphSet(pEnv.getPatternGraphSet());
		}
		if (prop_avail) {
			prop_avail = controlGraphSet(pEnv.getPrototypicGraphSet());
		}
		if (prop_avail) {
			prop_avail = controlGraphSet(pEnv.getIndividualGraphSet());
		}
		if (prop_avail) {
			prop_avail = controlGraphSet(pEnv.getRuleSet());
		}

		if (!prop_avail) {
			pEnv.showErrors();
			return false;
		} else {
			// Vocabulary warnings such as redundant arcs leave the count above zero, so a document
			// with only warnings gets "no critical error" rather than "correct".
			if (pEnv.getMessageCount() == 0) {
				pEnv.addMessage(2, "Document is correct", null);
			} else {
				if (prop_avail) {
					pEnv.addMessage(2, "Document contains no critical error", null);
				} else {
					pEnv.addMessage(2, "Document is not correct !", null);
				}
			}
		}
		pEnv.showErrors();
		return true;
	}

	/**
	 * Reports each problem on the graph's root graph, keyed by element id, and keeps going after
	 * errors; the result is false if any error was reported.
	 */
	public boolean controlGraph(CGraph graph) {
		boolean avail = true;
		Concept concept = null;
		Iterator<Concept> itc = graph.iteratorConcept();
		while (itc.hasNext()) {
			concept = itc.next();
			for (String type : concept.getType()) {
				if (!pEnv.getVocabulary().conceptTypeIdExist(type)) {
					// The type id is unknown to the vocabulary, so its label is looked up in the
					// vocabulary's undefined-type store for the message.
					String label = pEnv.getVocabulary().getUndefined().getConceptTypeLabel(type, pEnv.getLanguage());

					HashSet<String> set = new HashSet<String>();
					set.add(concept.getId());
					pEnv.addMessage(graph.getRootGraph(), set, 0, "concept type " + label + " is not defined in vocabulary", null);
					avail = false;
				}
			}
			
			BannedTypes bt = pEnv.getVocabulary().getBannedTypes();
			
			// Checked even when a type was just reported as undefined, so one concept can get both
			// messages.
			if (bt.isAllBanned(Arrays.asList(concept.getType()))) {
				HashSet<String> set = new HashSet<String>();
				set.add(concept.getId());
				pEnv.addMessage(graph.getRootGraph(), set, 0, pEnv.ctLabel(concept.getType(), ";") + " is a banned type", null);					
				avail = false;				
			}
		}

		Relation relation = null;
		Iterator<Relation> itr = graph.iteratorRelation();

		while (itr.hasNext()) {
			relation = itr.next();
			boolean typeUndefined = false;
			for (String type : relation.getType()) {

				if (!pEnv.getVocabulary().relationTypeIdExist(type)) {

					String label = pEnv.getVocabulary().getUndefined().getRelationTypeLabel(type, pEnv.getLanguage());

					HashSet<String> set = new HashSet<String>();
					set.add(relation.getId());
					pEnv.addMessage(graph.getRootGraph(), set, 0, "relation type " + label + " is not defined in vocabulary", null);
					avail = false;
					typeUndefined = true;
				}
			}
			// Arity and signature checks need a defined type, so a relation with an undefined type
			// is skipped after its messages.
			if (typeUndefined)
				continue;

			// Only the first relation type's signature is used for arity and signature checks.
			List<String[]> signature = pEnv.getVocabulary().getConjunctiveSignature(relation.getType()[0]);
			Set<CREdge> edges = graph.getEdges(relation.getId());

			// With a signature of size 3, four edges give diff -1 and "suppress 1 edge(s)", while
			// two edges give diff 1 and "complete relation neighbourhood".
			int diff = signature.size() - edges.size();

			if (diff != 0) {
				String s = "The arity of the relation type " + pEnv.rtLabel(relation.getType()[0]) + " is " + signature.size() + " : ";
				if (diff < 0) {
					s += "suppress " + (-diff) + " edge(s)";
				} else {
					s += "complete relation neighbourhood";
				}
				Set<String> set = new HashSet<String>();
				set.add(relation.getId());
				pEnv.addMessage(graph.getRootGraph(), set, 0, s, null);
				avail = false;
				continue;
			}

			// Edge labels already seen on this relation, stored as strings.
			Set<String> numorders = new HashSet<String>();

			for (CREdge edge : edges) {
				Concept c = graph.getConcept(edge);

				boolean untyped_adjacent = false;
				// A neighbour with no type or an undefined type is skipped, since its signature
				// check would be meaningless.
				if (c.getType().length != 0) {
					for (String type : c.getType()) {
						if (!pEnv.getVocabulary().conceptTypeIdExist(type)) {
							untyped_adjacent = true;
							break;
						}
					}
				} else {
					untyped_adjacent = true;
				}
				if (untyped_adjacent)
					continue; // Do not continue the control if there is
								// undefined concept types

				if (edge.getNumOrder() > signature.size() || edge.getNumOrder() < 1) {
					// Labels are 1-based: with a signature of size 2 only labels 1 and 2 are
					// accepted.
					Set<String> set = new HashSet<String>();
					set.add(relation.getId());
					set.add(c.getId());
					Set<IEdge> edgeSet = new HashSet<IEdge>();
					edgeSet.add(edge);
					pEnv.addMessage(graph.getRootGraph(), set, edgeSet, 0, "edge label is out of range. It must be >0 and <=" + signature.size(), null);
					avail = false;
					continue;
				}

				// The first edge with a given label is accepted and each later edge with the same
				// label is reported.
				if (numorders.contains("" + edge.getNumOrder())) {
					Set<String> set = new HashSet<String>();
					set.add(relation.getId());
					set.add(c.getId());
					Set<IEdge> edgeSet = new HashSet<IEdge>();
					edgeSet.add(edge);
					pEnv.addMessage(graph.getRootGraph(), set, edgeSet, 0, "contains duplicated edge labels", null);
					avail = false;
					continue;
				}
				numorders.add("" + edge.getNumOrder());

				// Label n is checked against signature entry n-1, so an edge labelled 2 requires
				// the concept's types to be a kind of signature.get(1).
				if (!pEnv.getVocabulary().getConceptTypeHierarchy().isKindOf(c.getType(), signature.get(edge.getNumOrder() - 1))) {
					Set<String> set = new HashSet<String>();
					set.add(relation.getId());
					set.add(c.getId());
					Set<IEdge> edgeSet = new HashSet<IEdge>();
					edgeSet.add(edge);
					String s = "signature of " + pEnv.rtLabel(relation.getType()[0]) + " violation: " + pEnv.ctLabel(c.getType(), ";") + " is not a kind of "
							+ pEnv.ctLabel(signature.get(edge.getNumOrder() - 1), ";");
					pEnv.addMessage(graph.getRootGraph(), set, edgeSet, 0, s, null);
					avail = false;
					continue;
				}
			}
		}
		return avail;
	}

	/**
	 * Does not stop at a failing graph, so errors from all graphs of the set are collected before
	 * returning.
	 */
	public boolean controlGraphSet(GraphSet gset) {
		Iterator<CGraph> itg = gset.iteratorGraphs();
		CGraph graph, g;
		Iterator<CGraph> itg2;
		boolean avail = true;
		while (itg.hasNext()) {
			graph = itg.next();
			itg2 = graph.iteratorDeepFirstGraphs();
			while (itg2.hasNext()) {
				g = itg2.next();
				if (!controlGraph(g)) {
					avail = false;
				}
			}
		}
		return avail;
	}

	/**
	 * Always returns true without checking anything.
	 */
	public boolean controlLocal(boolean controlVoc) {
		boolean ok = true;

		return ok;
	}

	protected boolean controlModules() {
		return true;
	}

	protected boolean controlRule(Rule rule) {
		return true;
	}

	/**
	 * Hierarchy index 1 is the concept type hierarchy, 2 the relation type hierarchy and 3 the
	 * nesting type hierarchy; returns true when a cycle was found and reports its strongly
	 * connected vertices as an error.
	 */
	protected boolean detectCycles(int hierarchy) {
		if (pEnv.getVocabulary().getHierarchy(hierarchy).cycleDetected()) {
			Set<String> concerned = pEnv.getVocabulary().getHierarchy(hierarchy).getCycleVertices();
			pEnv.addMessage(hierarchy, concerned, 0, "Graph is not a hierarchy: " + concerned.size() + " vertices are strongly connected", null);
			return true;
		}
		return false;
	}

	/**
	 * Returns false without any message when there is no vocabulary; warnings do not make it
	 * return false, only a failed save or a cycle.
	 */
	public boolean controlVocabulary() {

		if (pEnv.getVocabulary() == null) {
			return false;
		}

		pEnv.clearMessages();

		try {
			pEnv.saveEditions();
		} catch (Exception ex) {
			pEnv.addMessage(0, ex.getMessage(), null);
			return false;
		}

		/* Concept type hierarchy control */
		if (detectCycles(1)) {
			// A cycle ends the whole vocabulary check, so the relation and nesting hierarchies are
			// not checked.
			return false;
		}

		String[] roots = pEnv.getVocabulary().getConceptTypeHierarchy().getRoots();
		// More than one root is only a warning, reported on all the roots.
		if (roots.length > 1) {
			pEnv.addMessage(1, new HashSet<String>(Arrays.asList(roots)), 1,
					"Hierarchy graph contains more than one maximal element (" + roots.length + ")", null);
		}

		/* Detection of redundant arcs */
		warnTransitiveEdges(1);

		/* Detection of redundant banished type */
		BannedTypes bt = pEnv.getVocabulary().getBannedTypes();
		if (bt != null) {
			// For each entry, the message highlights the types in its value set, the bans that
			// already imply a redundant one.
			Map<String, TreeSet<String>> redundant_ban = bt.getRedundantBannedTypes();
			for (TreeSet<String> set : redundant_ban.values()) {
				Set<String> concerned = new HashSet<String>();
				concerned.addAll(set);
				pEnv.addMessage(1, concerned, 1,
						"Redundant banishment detected. Already implied by banned type :" + pEnv.ctLabel(set.toArray(new String[set.size()]), ";"), null);
			}
		}

		/* Relation type hierarchy control */
		if (detectCycles(2)) {
			return false;
		}

		roots = pEnv.getVocabulary().getRelationTypeHierarchy().getRoots();
		// Roots are grouped by arity, keyed by the arity as a string: two binary roots share key
		// "2" and trigger a warning, while one unary and one binary root do not.
		Map<String, Set<String>> rootByArity = new HashMap<String, Set<String>>();
		Set<String> set;
		for (String root : roots) {
			String key = ((Integer) pEnv.getVocabulary().getConjunctiveSignature(root).size()).toString();
			set = rootByArity.get(key);
			if (set == null) {
				set = new HashSet<String>();
				rootByArity.put(key, set);
			}
			set.add(root);
		}
		for (Set<String> s : rootByArity.values()) {
			if (s.size() > 1) {
				pEnv.addMessage(2, s, 1, "Relation type hierarchy contains more than one maximal element ("
						+ s.size() + ")", null);
			}
		}

		/* Detection of redundant arcs */
		warnTransitiveEdges(2);

		/* Verify compatibility of incoming relation types */
		for (String root : roots) {
			// Each root starts a recursive walk down its branch of the relation type hierarchy.
			verifySignatureCompatibility(root);
		}

		/* Nesting type hierarchy control */
		if (detectCycles(3)) {
			return false;
		}

		roots = pEnv.getVocabulary().getNestingTypeHierarchy().getRoots();
		if (roots.length > 1) {
			pEnv.addMessage(3, new HashSet<String>(Arrays.asList(roots)), 1,
					"Nesting type hierarchy contains more than one maximal element (" + roots.length + ")", null);
		}

		/* Detection of redundant arcs */
		warnTransitiveEdges(3);

		return true;
	}

	/**
	 * Detection of redundant arcs (which can be transitively infered). Here we
	 * don't eliminate these edges
	 */
	protected void warnTransitiveEdges(final int type_hierarchy) {
		// The redundant arcs are computed once here; the action captures this set and removes
		// those same arcs when the user triggers it later.
		final Hierarchy h = pEnv.getVocabulary().getHierarchy(type_hierarchy);
		final Set<IEdge> tedges = h.transitiveEdgeSet();

		ArrayList<Action> actions = new ArrayList<Action>();
		actions.add(new AbstractAction("Apply transitive reduction") {
			public void actionPerformed(ActionEvent e) {

				h.transitiveEdgeSet();
				JGraphEdition edition = pEnv.editHierarchy(type_hierarchy);
				for (IEdge edge : tedges) {
					edition.removeEdges(edge.getTarget(), edge.getSource());
				}
			}
		});

		// Both endpoints of every redundant arc are highlighted along with the arcs themselves.
		HashSet<String> vertices = new HashSet<String>();
		for (IEdge edge : tedges) {
			vertices.add(edge.getSource());
			vertices.add(edge.getTarget());
		}
		int nbTransitiveEdges = tedges.size();
		// No message and no action are produced when the hierarchy has no redundant arc.
		if (nbTransitiveEdges > 0)
			pEnv.addMessage(type_hierarchy, vertices, tedges, 1, nbTransitiveEdges
					+ " redundant arc(s) detected. Due to transitivity, these arcs can be removed.", actions);
	}

	// optional: graph contains nesting edges but markers type are only generic
	protected boolean controlWithoutMarkers(CGraph graph, CGraph to_level_graph) {
		// Reports every concept that is not generic, attaching the message to to_level_graph, and
		// returns false if any was found.
		Concept concept;
		boolean correct = true;
		Iterator<Concept> cIt = graph.iteratorConcept();
		while (cIt.hasNext()) {
			concept = cIt.next();
			if (!concept.isGeneric()) {
				Set<String> errorElement = new HashSet<String>();
				errorElement.add(concept.getId());
				pEnv.addMessage(to_level_graph, errorElement, 0, "Individual markers don't allowed in this graph", null);
				correct = false;
			}
		}
		return correct;
	}

	/**
	 * For each direct child, taken as the source of an incoming edge, the arities must match and
	 * each child signature entry must be a kind of the parent entry at the same position; the
	 * check then recurses into the child, so the whole branch below relationType is checked.
	 */
	private boolean verifySignatureCompatibility(String relationType) {
		boolean avail = true;
		List<String[]> signParent = pEnv.getVocabulary().getConjunctiveSignature(relationType);
		for (IEdge edge : pEnv.getVocabulary().getRelationTypeHierarchy().incomingEdgeSet(relationType)) {
			List<String[]> signChild = pEnv.getVocabulary().getConjunctiveSignature(edge.getSource());
			// With an arity mismatch, position-wise comparison is skipped, but the child is still
			// recursed into below.
			if (signChild.size() != signParent.size()) {
				Set<String> concerned = new HashSet<String>();
				concerned.add(relationType);
				concerned.add(edge.getSource());
				pEnv.addMessage(2, concerned, 0, "Relations types on same branch must have same arity", null);
				avail = false;
			} else {
				for (int i = 0; i < signParent.size(); i++) {
					// For a parent signature [A, B] and a child [C, B], position 1 checks that C
					// is a kind of A, reported as num order 1.
					if (!pEnv.getVocabulary().getConceptTypeHierarchy().isKindOf(signChild.get(i), signParent.get(i))) {
						Set<String> concerned = new HashSet<String>();
						concerned.add(relationType);
						concerned.add(edge.getSource());
						pEnv.addMessage(2, concerned, 0,
								"Signatures are not compatible: " + pEnv.ctLabel(signChild.get(i), ";") + " is not a kind of " + pEnv.ctLabel(signParent.get(i), ";")
										+ " (num order=" + (i + 1) + ")", null);
						avail = false;
					}
				}
			}
			if (!verifySignatureCompatibility(edge.getSource())) {
				avail = false;
			}
		}
		return avail;
	}

}
