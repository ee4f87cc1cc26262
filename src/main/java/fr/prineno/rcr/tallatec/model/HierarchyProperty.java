package fr.prineno.rcr.tallatec.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.JTree;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * A hierarchy of CGObjects: concept, relation or nesting types ordered by kind-of, or graphs with
 * their nested graphs. It is a DAG: the source of an edge is the parent (the supertype, or the
 * graph holding the nested one) and its target the child.<br>
 * The vertices are kept by id in the map given to the constructor. getRoot() shows the hierarchy
 * as a tree for a JTree: a vertex with several parents shows under each of them, with the same
 * HNode.<br>
 * In a conjunctive hierarchy (concept types) a type is a set of vertices; a set is a kind of
 * another when each vertex of the other has a kind of it in the first. Such a hierarchy also holds
 * the banned conjunctions.
 */
public class HierarchyProperty extends GraphProperty {

	/**
	 * A node of the tree view. Its children are the children of its vertex, by label; all the
	 * nodes of one tree share the node map, so a vertex has one node whatever its parents.
	 */
	public static class HNode implements TreeNode {

		/** the vertex, or for the root of the tree an object with no id */
		public CGObject cog;
		protected Map<String, HNode> nodes;
		protected Vector<CGObject> targets = new Vector<CGObject>();

		public HNode(CGObject cog, Map<String, HNode> nodes) {
			this.cog = cog;
			this.nodes = nodes;
		}

		/** removes a child from this node only: the hierarchy is not changed */
		public void removeTarget(CGObject target) {
			targets.remove(target);
		}

		public TreeNode getChildAt(int index) {
			return nodes.get(targets.elementAt(index).getId());
		}

		public int getChildCount() {
			return targets.size();
		}

		/** always null: a node can sit under several parents */
		public TreeNode getParent() {
			return null;
		}

		public int getIndex(TreeNode node) {
			return targets.indexOf(((HNode) node).cog);
		}

		public boolean getAllowsChildren() {
			return true;
		}

		public boolean isLeaf() {
			return targets.isEmpty();
		}

		public Enumeration<HNode> children() {
			Vector<HNode> v = new Vector<HNode>();
			for (CGObject target : targets)
				v.addElement(nodes.get(target.getId()));
			return v.elements();
		}

		public String toString() {
			return labelOf(cog);
		}
	}

	/** orders the children of a node by label, case ignored */
	protected static final Comparator<CGObject> BY_LABEL = new Comparator<CGObject>() {
		public int compare(CGObject o1, CGObject o2) {
			return labelOf(o1).compareToIgnoreCase(labelOf(o2));
		}
	};

	protected String key;
	protected Map<String, CGObject> vertices;
	protected Vector<CGObjectConnection> edges;
	protected boolean conjunctive;
	protected BannedTypesProperty banned_types = null;

	/** vertex id -> its parents, built by initGraph() */
	protected Hashtable<String, Vector<CGObject>> parents = new Hashtable<String, Vector<CGObject>>();

	/** label -> vertex, built by initGraph() */
	protected Hashtable<String, CGObject> by_label = new Hashtable<String, CGObject>();

	/**
	 * @param vertices the vertices by id; the hierarchy keeps and changes this map
	 * @param edges parent -> child connections; the hierarchy keeps and changes this vector
	 * @param conjunctive true for the concept types, whose types are sets of vertices
	 */
	public HierarchyProperty(String key, Map vertices, Vector edges, boolean conjunctive) {
		this.key = key;
		this.vertices = vertices;
		this.edges = edges;
		this.conjunctive = conjunctive;
	}

	static String labelOf(CGObject cog) {
		Object label = cog.getPropertyValue("LABEL");
		return label == null ? "" : label.toString();
	}

	public String getKey() {
		return key;
	}

	public Object getValue() {
		return vertices.size() + " vertices, " + edges.size() + " edges";
	}

	public String getEditString() {
		return "hierarchy";
	}

	public boolean isConjunctive() {
		return conjunctive;
	}

	/**
	 * Rebuilds the index from the vertices and edges, which callers may have changed in place,
	 * then refuses a cycle.
	 */
	protected boolean verify() {
		initGraph();
		HashSet<String> done = new HashSet<String>();
		for (CGObject cog : vertices.values()) {
			if (hasCycle(cog, new HashSet<String>(), done)) {
				setMessage(0, "Hierarchy " + key + " contains a cycle through " + cog);
				return false;
			}
		}
		return true;
	}

	private boolean hasCycle(CGObject cog, Set<String> path, Set<String> done) {
		if (path.contains(cog.getId()))
			return true;
		if (!done.add(cog.getId()))
			return false;
		path.add(cog.getId());
		for (Object child : getAdjacents(cog))
			if (hasCycle((CGObject) child, path, done))
				return true;
		path.remove(cog.getId());
		return false;
	}

	protected void initGraph() {
		adj_idx.clear();
		edge_index.clear();
		parents.clear();
		by_label.clear();
		c = vertices.values().toArray();
		for (int i = 0; i < c.length; i++) {
			CGObject cog = (CGObject) c[i];
			adj_idx.put(cog.getId(), new Integer(i + 1));
			parents.put(cog.getId(), new Vector<CGObject>());
			if (cog.getLabel() != null)
				by_label.put(cog.getLabel(), cog);
		}
		for (CGObjectConnection cnx : edges) {
			// an edge is followed from the parent to the child only
			edge_index.put(cnx.getSource().getId() + "-" + cnx.getTarget().getId(), cnx);
			Vector<CGObject> p = parents.get(cnx.getTarget().getId());
			if (p != null && adj_idx.get(cnx.getSource().getId()) != null)
				p.addElement(cnx.getSource());
		}
		buildAdjList();
	}

	// ======================= look-ups =======================

	public CGObject searchById(String id) {
		return vertices.get(id);
	}

	public CGObject getVertice(String id) {
		return searchById(id);
	}

	public CGObject searchByLabel(String label) {
		checkGraph();
		return by_label.get(label);
	}

	/** keeps searchByLabel up to date after the label of a vertex changed */
	public void labelChanged(String oldLabel, CGObject cog) {
		checkGraph();
		if (by_label.get(oldLabel) == cog)
			by_label.remove(oldLabel);
		by_label.put(labelOf(cog), cog);
	}

	/** adds to labels the tree nodes of the vertices whose label begins with prefix, case ignored, by label */
	public void getLabelsBeginingWith(String prefix, Vector labels) {
		HNode root = getRoot();
		ArrayList<CGObject> found = new ArrayList<CGObject>();
		for (CGObject cog : vertices.values())
			if (labelOf(cog).toLowerCase().startsWith(prefix.toLowerCase()))
				found.add(cog);
		Collections.sort(found, BY_LABEL);
		for (CGObject cog : found)
			labels.addElement(root.nodes.get(cog.getId()));
	}

	public Map getVertices() {
		return vertices;
	}

	public int getVertexCount() {
		return vertices.size();
	}

	public Iterator getIterator() {
		return vertices.values().iterator();
	}

	/** the edges themselves: a caller that changes them runs the hierarchy afterwards */
	public Vector getEdges() {
		return edges;
	}

	public Iterator getEdgeIterator() {
		return edges.iterator();
	}

	// ======================= structure =======================

	/** the vertices without a parent, in the order of the vertex map */
	public Vector getRoots() {
		checkGraph();
		Vector roots = new Vector();
		for (CGObject cog : vertices.values()) {
			Vector<CGObject> p = parents.get(cog.getId());
			if (p == null || p.isEmpty())
				roots.addElement(cog);
		}
		return roots;
	}

	public boolean isRoot(CGObject cog) {
		checkGraph();
		Vector<CGObject> p = parents.get(cog.getId());
		return p != null && p.isEmpty();
	}

	/** every vertex once: each root in turn, then depth first below it, children by label */
	public Iterator getDepthFirstIterator() {
		Vector result = new Vector();
		Set<String> seen = new HashSet<String>();
		for (Object root : getRoots())
			depthFirst((CGObject) root, result, seen);
		return result.iterator();
	}

	/** the vertex then every vertex below it, depth first; nothing for a vertex not in the hierarchy */
	public Iterator getDepthFirstIterator(CGObject start) {
		return getDepthFirstIterator(start.getId());
	}

	public Iterator getDepthFirstIterator(String id) {
		Vector result = new Vector();
		CGObject start = searchById(id);
		if (start != null)
			depthFirst(start, result, new HashSet<String>());
		return result.iterator();
	}

	private void depthFirst(CGObject cog, Vector result, Set<String> seen) {
		if (!seen.add(cog.getId()))
			return;
		result.addElement(cog);
		for (CGObject child : sortedChildren(cog))
			depthFirst(child, result, seen);
	}

	private List<CGObject> sortedChildren(CGObject cog) {
		List<CGObject> children = new ArrayList<CGObject>(getAdjacents(cog));
		Collections.sort(children, BY_LABEL);
		return children;
	}

	/** the edges that other paths already imply, which a transitive reduction drops */
	public Vector getTransitiveEdges() {
		Vector result = new Vector();
		for (CGObjectConnection cnx : edges) {
			for (Object other : getAdjacents(cnx.getSource())) {
				if (other != cnx.getTarget() && isPrimitiveKindOf(cnx.getTarget(), (CGObject) other)) {
					result.addElement(cnx);
					break;
				}
			}
		}
		return result;
	}

	// ======================= kind-of =======================

	/** true when sub is type, or lies below it */
	public boolean isPrimitiveKindOf(String sub, String type) {
		checkGraph();
		Vector<String> todo = new Vector<String>();
		Set<String> seen = new HashSet<String>();
		todo.addElement(sub);
		while (!todo.isEmpty()) {
			String id = todo.remove(todo.size() - 1);
			if (id.equals(type))
				return true;
			Vector<CGObject> p = parents.get(id);
			if (p != null && seen.add(id))
				for (CGObject parent : p)
					todo.addElement(parent.getId());
		}
		return false;
	}

	public boolean isPrimitiveKindOf(CGObject sub, CGObject type) {
		return isPrimitiveKindOf(sub.getId(), type.getId());
	}

	/**
	 * True when each type of types has a kind of it among subTypes: {Father, Mother} is a kind of
	 * {Man, Woman} and of {Man}, {Man} is not a kind of {Man, Woman}.
	 */
	public boolean isKindOf(String[] subTypes, String[] types) {
		for (String type : types) {
			boolean found = false;
			for (int i = 0; i < subTypes.length && !found; i++)
				found = isPrimitiveKindOf(subTypes[i], type);
			if (!found)
				return false;
		}
		return true;
	}

	public boolean isKindOf(Collection<CGObject> subTypes, Collection<CGObject> types) {
		return isKindOf(ids(subTypes), ids(types));
	}

	/** an empty type property is a kind of nothing but the empty one */
	public boolean isKindOf(TypeProperty subType, TypeProperty type) {
		return isKindOf((Collection<CGObject>) subType.getValue(), (Collection<CGObject>) type.getValue());
	}

	static String[] ids(Collection<CGObject> types) {
		String[] ids = new String[types.size()];
		int i = 0;
		for (CGObject type : types)
			ids[i++] = type.getId();
		return ids;
	}

	public BannedTypesProperty getBannedTypes() {
		if (banned_types == null)
			banned_types = new BannedTypesProperty(this);
		return banned_types;
	}

	public void setBannedTypes(BannedTypesProperty banned_types) {
		this.banned_types = banned_types;
	}

	// ======================= edits =======================

	public void addRoot(CGObject cog) {
		vertices.put(cog.getId(), cog);
		dirty();
	}

	/** adds the vertices and edges of another hierarchy, whose roots become roots here */
	public void addRoot(HierarchyProperty hprop) {
		vertices.putAll(hprop.vertices);
		edges.addAll(hprop.edges);
		dirty();
	}

	/** removes the vertex and its edges; its children stay, as roots when it was their only parent */
	public void removeVertexAlone(CGObject cog) {
		vertices.remove(cog.getId());
		for (Iterator<CGObjectConnection> i = edges.iterator(); i.hasNext();) {
			CGObjectConnection cnx = i.next();
			if (cnx.getSource().getId().equals(cog.getId()) || cnx.getTarget().getId().equals(cog.getId()))
				i.remove();
		}
		dirty();
	}

	/** removes the vertex with every vertex below it */
	public void removeVertice(CGObject cog) {
		detachBranch(cog, key);
	}

	/**
	 * Takes the vertex and every vertex below it out of this hierarchy, with their edges, and
	 * returns them as a hierarchy whose root is the vertex.
	 */
	public HierarchyProperty detachBranch(CGObject cog, String key) {
		LinkedHashMap<String, CGObject> branch = new LinkedHashMap<String, CGObject>();
		for (Iterator i = getDepthFirstIterator(cog); i.hasNext();) {
			CGObject v = (CGObject) i.next();
			branch.put(v.getId(), v);
		}
		Vector<CGObjectConnection> branch_edges = new Vector<CGObjectConnection>();
		for (Iterator<CGObjectConnection> i = edges.iterator(); i.hasNext();) {
			CGObjectConnection cnx = i.next();
			boolean from = branch.containsKey(cnx.getSource().getId());
			boolean to = branch.containsKey(cnx.getTarget().getId());
			if (from && to)
				branch_edges.addElement(cnx);
			if (from || to)
				i.remove();
		}
		vertices.keySet().removeAll(branch.keySet());
		dirty();
		return new HierarchyProperty(key, branch, branch_edges, conjunctive);
	}

	/** puts newVertex in the place of oldVertex, with its edges */
	public void changeVertex(CGObject newVertex, CGObject oldVertex) {
		vertices.remove(oldVertex.getId());
		vertices.put(newVertex.getId(), newVertex);
		for (CGObjectConnection cnx : edges) {
			if (cnx.getSource() == oldVertex)
				cnx.setSource(newVertex);
			if (cnx.getTarget() == oldVertex)
				cnx.setTarget(newVertex);
		}
		dirty();
	}

	/** a new hierarchy with the vertices and edges of both */
	public HierarchyProperty fusion(HierarchyProperty hprop) {
		LinkedHashMap<String, CGObject> v = new LinkedHashMap<String, CGObject>(vertices);
		v.putAll(hprop.vertices);
		Vector<CGObjectConnection> e = new Vector<CGObjectConnection>(edges);
		e.addAll(hprop.edges);
		return new HierarchyProperty(key, v, e, conjunctive);
	}

	/**
	 * The hierarchy of the selected vertices (id -> vertex): each one is linked to its nearest
	 * selected ancestors, so the order between them is kept.
	 */
	public HierarchyProperty createSubHierarchy(Hashtable selected, String key) {
		checkGraph();
		LinkedHashMap<String, CGObject> v = new LinkedHashMap<String, CGObject>();
		Vector<CGObjectConnection> e = new Vector<CGObjectConnection>();
		for (CGObject cog : vertices.values()) {
			if (!selected.containsKey(cog.getId()))
				continue;
			v.put(cog.getId(), cog);
			Set<String> seen = new HashSet<String>();
			Vector<CGObject> todo = new Vector<CGObject>(parents.get(cog.getId()));
			while (!todo.isEmpty()) {
				CGObject p = todo.remove(0);
				if (!seen.add(p.getId()))
					continue;
				if (!selected.containsKey(p.getId())) {
					todo.addAll(parents.get(p.getId()));
					continue;
				}
				CGObjectConnection cnx = (CGObjectConnection) edge_index.get(p.getId() + "-" + cog.getId());
				if (cnx == null) {
					cnx = new CGObjectConnection(p, cog);
					cnx.addProperty(new NatureProperty(11));
				}
				e.addElement(cnx);
			}
		}
		return new HierarchyProperty(key, v, e, conjunctive);
	}

	/**
	 * Rebuilds the hierarchy from what an editor holds: the connections are its edges, the other
	 * objects its vertices. A conjunctive hierarchy takes its banned types from the ban vertices
	 * (nature 19) and the ban edges (nature 20) that leave them.
	 */
	public void update(Vector objects) {
		vertices.clear();
		edges.clear();
		Map<CGObject, ArrayList<CGObject>> bans = new LinkedHashMap<CGObject, ArrayList<CGObject>>();
		for (Object o : objects) {
			CGObject cog = (CGObject) o;
			if (cog.getNature() == TallatecConstants.BAN)
				bans.put(cog, new ArrayList<CGObject>());
			else if (!(cog instanceof CGObjectConnection))
				vertices.put(cog.getId(), cog);
		}
		for (Object o : objects) {
			if (!(o instanceof CGObjectConnection))
				continue;
			CGObjectConnection cnx = (CGObjectConnection) o;
			if (cnx.getNature() != TallatecConstants.EDGE_BAN)
				edges.addElement(cnx);
			else if (bans.get(cnx.getSource()) != null)
				bans.get(cnx.getSource()).add(cnx.getTarget());
		}
		if (conjunctive) {
			banned_types = new BannedTypesProperty(this);
			for (ArrayList<CGObject> types : bans.values())
				banned_types.addBannedType(types);
		}
		dirty();
	}

	/**
	 * Replaces what lies below a vertex with what an editor of that vertex holds (the vertex, the
	 * vertices below it and the connections between them); the edges to its parents stay, and so
	 * do the edges from other parents to the vertices that are still below it.
	 */
	public void updateBranch(CGObject cog, Vector objects) {
		Set<String> branch = new HashSet<String>();
		for (Iterator i = getDepthFirstIterator(cog); i.hasNext();)
			branch.add(((CGObject) i.next()).getId());
		Vector<CGObjectConnection> up = new Vector<CGObjectConnection>();
		Vector<CGObjectConnection> outside = new Vector<CGObjectConnection>();
		for (CGObjectConnection cnx : edges) {
			if (cnx.getTarget() == cog)
				up.addElement(cnx);
			else if (branch.contains(cnx.getTarget().getId()) && !branch.contains(cnx.getSource().getId()))
				outside.addElement(cnx);
		}
		detachBranch(cog, key);
		vertices.put(cog.getId(), cog);
		edges.addAll(up);
		for (Object o : objects) {
			if (o instanceof CGObjectConnection)
				edges.addElement((CGObjectConnection) o);
			else
				vertices.put(((CGObject) o).getId(), (CGObject) o);
		}
		for (CGObjectConnection cnx : outside)
			if (vertices.containsKey(cnx.getTarget().getId()))
				edges.addElement(cnx);
		dirty();
	}

	/** shows each vertex under its label in that language, when it has one */
	public void translateLabels(String lang) {
		for (CGObject cog : vertices.values()) {
			TranslationProperty t = (TranslationProperty) cog.getProperty("TRANSLATION");
			if (t != null && t.contains(lang) && t.getLabel(lang).length() > 0) {
				cog.addProperty(new StringProperty("LABEL", t.getLabel(lang), "label"));
				cog.addProperty(new StringProperty("DISPLAY_TEXT", t.getLabel(lang), null));
			}
		}
		dirty();
	}

	// ======================= tree view =======================

	/** a new tree: its root has no id and the roots of the hierarchy as children, by label */
	public HNode getRoot() {
		checkGraph();
		Map<String, HNode> nodes = new Hashtable<String, HNode>();
		for (CGObject cog : vertices.values()) {
			HNode node = new HNode(cog, nodes);
			node.targets.addAll(sortedChildren(cog));
			nodes.put(cog.getId(), node);
		}
		CGObject top = new CGObject();
		top.addProperty(new StringProperty("LABEL", key, null));
		HNode root = new HNode(top, nodes);
		root.targets.addAll(getRoots());
		Collections.sort(root.targets, BY_LABEL);
		return root;
	}

	/** the node of the vertex in a new tree, or null */
	public HNode searchNodeById(String id) {
		return getRoot().nodes.get(id);
	}

	/** every path of the tree shown by this JTree that leads to the vertex */
	public TreePath[] getPaths(JTree tree, String id) {
		Vector<TreePath> paths = new Vector<TreePath>();
		Object root = tree.getModel().getRoot();
		if (root instanceof TreeNode)
			collectPaths(new TreePath(root), id, paths);
		return paths.toArray(new TreePath[paths.size()]);
	}

	private void collectPaths(TreePath path, String id, Vector<TreePath> paths) {
		TreeNode node = (TreeNode) path.getLastPathComponent();
		if (node instanceof HNode && id.equals(((HNode) node).cog.getId()))
			paths.addElement(path);
		for (int i = 0; i < node.getChildCount(); i++) {
			TreeNode child = node.getChildAt(i);
			// a cycle would give an endless path
			if (!java.util.Arrays.asList(path.getPath()).contains(child))
				collectPaths(path.pathByAddingChild(child), id, paths);
		}
	}
}
