package fr.prineno.rcr.tallatec.model;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.swing.tree.TreeNode;

/**
 * Frontier of a rule (key FRONTIER): the links (nature 14) joining a hypothesis concept to the
 * conclusion concept it stands for, and the concepts they join. Built like CorefProperty.
 */
public class FrontierProperty extends GraphProperty {

	protected String key;

	protected Map concepts = new Hashtable();

	protected Vector edges = new Vector();

	/**
	 * On the next update, these edges are merged into edges if both of their ends are still known.
	 * The list is then cleared.
	 */
	protected Vector reserved_edges = new Vector();

	public FrontierProperty(String key) {
		this.key = key;
	}

	/**
	 * Rebuilds edges from the nature-14 links in new_edges, a pair given twice in the same
	 * direction counting once, then adds the reserved edges whose ends are in vertices or already
	 * known. Concepts are only added here, never removed.
	 */
	public void update(Map vertices, Vector new_edges) {
		edges.clear();
		Hashtable mem_cnx = new Hashtable();
		for (int i = 0; i < new_edges.size(); i++) {
			CGObjectConnection cnx = (CGObjectConnection) new_edges.elementAt(i);
			String pair = cnx.getSource().getId() + "-" + cnx.getTarget().getId();
			if (cnx.getNature() != 14 || mem_cnx.get(pair) != null)
				continue;
			addEdge(cnx);
			mem_cnx.put(pair, "");
		}
		for (int i = 0; i < reserved_edges.size(); i++) {
			CGObjectConnection cnx = (CGObjectConnection) reserved_edges.elementAt(i);
			if (known(vertices, cnx.getSource()) && known(vertices, cnx.getTarget()))
				addEdge(cnx);
		}
		reserved_edges.clear();
		dirty();
	}

	private boolean known(Map vertices, CGObject concept) {
		return vertices.get(concept.getId()) != null || concepts.get(concept.getId()) != null;
	}

	private void addEdge(CGObjectConnection cnx) {
		edges.addElement(cnx);
		if (concepts.get(cnx.getSource().getId()) == null)
			concepts.put(cnx.getSource().getId(), cnx.getSource());
		if (concepts.get(cnx.getTarget().getId()) == null)
			concepts.put(cnx.getTarget().getId(), cnx.getTarget());
	}

	public void setReservedEdge(Vector reserved_edges) {
		this.reserved_edges = reserved_edges;
	}

	public Object getValue() {
		return "frontier with " + edges.size() + " link(s)";
	}

	public String getKey() {
		return key;
	}

	public String getEditString() {
		return "frontier property";
	}

	/** the links are checked by the rule controls; it always returns true */
	protected boolean verify() {
		return true;
	}

	public TreeNode getRoot() {
		return null;
	}

	public Iterator<CGObject> getConceptIterator() {
		return concepts.values().iterator();
	}

	public Iterator<CGObjectConnection> getEdgeIterator() {
		return edges.iterator();
	}

	public CGObject searchConceptById(String id) {
		return (CGObject) concepts.get(id);
	}

	public void removeConcept(String concept_id) {
		concepts.remove(concept_id);
		dirty();
	}

	protected void initGraph() {
		adj_idx.clear();
		edge_index.clear();
		c = new Object[concepts.size()];
		int count = 0;
		for (Iterator it = concepts.values().iterator(); it.hasNext();) {
			CGObject cog = (CGObject) it.next();
			c[count++] = cog;
			adj_idx.put(cog.getId(), new Integer(count));
		}
		for (int k = 0; k < edges.size(); k++) {
			CGObjectConnection cnx = (CGObjectConnection) edges.elementAt(k);
			edge_index.put(cnx.getSource().getId() + "-" + cnx.getTarget().getId(), cnx);
			edge_index.put(cnx.getTarget().getId() + "-" + cnx.getSource().getId(), cnx);
		}
		buildAdjList();
	}
}
