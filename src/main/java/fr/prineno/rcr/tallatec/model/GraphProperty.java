package fr.prineno.rcr.tallatec.model;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.tree.TreeNode;

/**
 * Base of the properties holding a graph of CGObjects (coreferences, graph contents, hierarchies,
 * rule frontiers).<br>
 * A subclass fills the index in initGraph(): c holds the vertices, adj_idx maps a vertex id to its
 * one-based index in c, and edge_index maps "sourceId-targetId" to the connection. An edge indexed
 * under one key only is followed in that direction only; an edge indexed under both keys links
 * both ends. initGraph() ends with buildAdjList(). After dirty(), the index is rebuilt on the next
 * read.
 */
public abstract class GraphProperty extends CGObjectProperty {

	/** vertex id -> one-based index of the vertex in c */
	protected Hashtable adj_idx = new Hashtable();

	/** "sourceId-targetId" -> connection */
	protected Hashtable edge_index = new Hashtable();

	/** the vertices */
	protected Object[] c = new Object[0];

	/** connected components, each a Vector of CGObject, built by searchCircuits() */
	protected Vector circuits = new Vector();

	/** adj_list[i] holds the vertices reached from c[i] */
	protected Vector[] adj_list = new Vector[0];

	/** true while the index does not match the content */
	protected boolean graph_dirty = true;

	/** fills c, adj_idx and edge_index from the content, then calls buildAdjList() */
	protected abstract void initGraph();

	/** the tree shown for this graph, or null when it has none */
	public abstract TreeNode getRoot();

	/** the property this one was reduced from, or null */
	public GraphProperty getParentProperty() {
		return null;
	}

	public void dirty() {
		super.dirty();
		graph_dirty = true;
	}

	/** builds adj_list from edge_index, in the direction of each key; each list in the order of c */
	protected void buildAdjList() {
		TreeSet[] reached = new TreeSet[c.length];
		for (int i = 0; i < c.length; i++)
			reached[i] = new TreeSet();
		Iterator it = edge_index.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			CGObjectConnection cnx = (CGObjectConnection) entry.getValue();
			CGObject from = cnx.getSource();
			CGObject to = cnx.getTarget();
			if (!entry.getKey().equals(from.getId() + "-" + to.getId())) {
				from = cnx.getTarget();
				to = cnx.getSource();
			}
			Integer i = (Integer) adj_idx.get(from.getId());
			Integer j = (Integer) adj_idx.get(to.getId());
			if (i != null && j != null)
				reached[i.intValue() - 1].add(j);
		}
		adj_list = new Vector[c.length];
		for (int i = 0; i < c.length; i++) {
			adj_list[i] = new Vector();
			for (Object j : reached[i])
				adj_list[i].addElement(c[((Integer) j).intValue() - 1]);
		}
		graph_dirty = false;
	}

	/** rebuilds the index when the content changed since it was built */
	protected void checkGraph() {
		if (graph_dirty)
			initGraph();
	}

	/** the vertices reached from this vertex by one edge; empty for an unknown vertex */
	public Vector getAdjacents(CGObject vertex) {
		checkGraph();
		Integer i = (Integer) adj_idx.get(vertex.getId());
		if (i == null)
			return new Vector();
		return new Vector(adj_list[i.intValue() - 1]);
	}

	/**
	 * Fills circuits with the connected components, edges taken in both directions: the components
	 * come in the order of their first vertex in c, and each lists its vertices in the order of c.
	 */
	protected void searchCircuits() {
		checkGraph();
		// union-find over the vertex indexes
		int[] comp = new int[c.length];
		for (int i = 0; i < c.length; i++)
			comp[i] = i;
		for (int i = 0; i < c.length; i++) {
			for (int k = 0; k < adj_list[i].size(); k++) {
				int j = ((Integer) adj_idx.get(((CGObject) adj_list[i].elementAt(k)).getId())).intValue() - 1;
				int a = find(comp, i);
				int b = find(comp, j);
				if (a < b)
					comp[b] = a;
				else
					comp[a] = b;
			}
		}
		circuits = new Vector();
		Hashtable byRoot = new Hashtable();
		for (int i = 0; i < c.length; i++) {
			Integer r = new Integer(find(comp, i));
			Vector v = (Vector) byRoot.get(r);
			if (v == null) {
				v = new Vector();
				byRoot.put(r, v);
				circuits.addElement(v);
			}
			v.addElement(c[i]);
		}
	}

	private static int find(int[] comp, int i) {
		while (comp[i] != i)
			i = comp[i] = comp[comp[i]];
		return i;
	}
}
