package fr.prineno.rcr.tallatec.model;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.swing.tree.TreeNode;

/**
 * Content of one graph (key GRAPH_PROPERTY): concepts and relations by id, the edges from a
 * relation to its concepts (nature 12, argument position in NUMORDER), and the nested graphs of
 * each concept by concept id.<br>
 * Edges are indexed in both directions, so the adjacents of a relation are its concepts and those
 * of a concept its relations. A property made by reducedProperty has the property it was reduced
 * from as parent, and its update writes the edit back there.
 */
public class SGGraphProperty extends GraphProperty {

	protected String key;

	protected Map concepts = new Hashtable();

	protected Map relations = new Hashtable();

	/** concept id -> Vector of its nested graphs */
	protected Hashtable nestings = new Hashtable();

	protected Vector<CGObjectConnection> edges = new Vector<CGObjectConnection>();

	protected SGGraphProperty parent_prop = null;

	public SGGraphProperty(String key) {
		this.key = key;
	}

	/** keeps the given tables themselves */
	public SGGraphProperty(String key, Hashtable concepts, Hashtable relations, Hashtable nestings, Vector edges) {
		this.key = key;
		this.concepts = concepts;
		this.relations = relations;
		this.nestings = nestings;
		this.edges = edges;
	}

	public String getKey() {
		return key;
	}

	public Object getValue() {
		return "graph with " + concepts.size() + " concept(s) and " + relations.size() + " relation(s)";
	}

	public String getEditString() {
		return "graph property";
	}

	public TreeNode getRoot() {
		return null;
	}

	public SGGraphProperty getParentProperty() {
		return parent_prop;
	}

	/**
	 * An edge must join two vertices of this graph; each one that does not leaves a message.
	 */
	protected boolean verify() {
		int count = 0;
		for (CGObjectConnection cnx : edges) {
			if (!contains(cnx.getSource()) || !contains(cnx.getTarget()))
				setMessage(count++, "edge " + cnx + " links an object outside the graph");
		}
		return count == 0;
	}

	private boolean contains(CGObject vertex) {
		return vertex != null && contains(vertex.getId());
	}

	private boolean contains(String id) {
		return concepts.get(id) != null || relations.get(id) != null;
	}

	/** concepts then relations are the vertices; each edge is indexed in both directions */
	public void initGraph() {
		adj_idx.clear();
		edge_index.clear();
		c = new Object[concepts.size() + relations.size()];
		int count = 0;
		for (Iterator it = concepts.values().iterator(); it.hasNext();) {
			CGObject cog = (CGObject) it.next();
			c[count++] = cog;
			adj_idx.put(cog.getId(), new Integer(count));
		}
		for (Iterator it = relations.values().iterator(); it.hasNext();) {
			CGObject cog = (CGObject) it.next();
			c[count++] = cog;
			adj_idx.put(cog.getId(), new Integer(count));
		}
		for (CGObjectConnection cnx : edges) {
			edge_index.put(cnx.getSource().getId() + "-" + cnx.getTarget().getId(), cnx);
			edge_index.put(cnx.getTarget().getId() + "-" + cnx.getSource().getId(), cnx);
		}
		buildAdjList();
	}

	// ================= read =======================

	public Iterator<CGObject> getConceptIterator() {
		return concepts.values().iterator();
	}

	public Iterator<CGObject> getRelationIterator() {
		return relations.values().iterator();
	}

	public Iterator<CGObjectConnection> getEdgeIterator() {
		return edges.iterator();
	}

	public Map getConcepts() {
		return concepts;
	}

	public Map getRelations() {
		return relations;
	}

	public Vector<CGObjectConnection> getEdges() {
		return edges;
	}

	/** every edge between the two vertices, in either direction (a relation may take a concept twice) */
	public Vector<CGObjectConnection> getEdges(CGObject v1, CGObject v2) {
		Vector<CGObjectConnection> result = new Vector<CGObjectConnection>();
		for (CGObjectConnection cnx : edges) {
			String s = cnx.getSource().getId();
			String t = cnx.getTarget().getId();
			if (s.equals(v1.getId()) && t.equals(v2.getId()) || s.equals(v2.getId()) && t.equals(v1.getId()))
				result.addElement(cnx);
		}
		return result;
	}

	public CGObject searchConceptById(String id) {
		return (CGObject) concepts.get(id);
	}

	public CGObject searchRelationById(String id) {
		return (CGObject) relations.get(id);
	}

	/** concepts and relations */
	public int getVertexCount() {
		return concepts.size() + relations.size();
	}

	public Hashtable getNestedGraphIndex() {
		return nestings;
	}

	/** the nested graphs held under this id; empty when there is none */
	public Vector<CGObject> getNestedGraphVector(String id) {
		Vector<CGObject> v = (Vector<CGObject>) nestings.get(id);
		return v == null ? new Vector<CGObject>() : v;
	}

	public Vector<CGObject> getNestedGraphVector(CGObject concept) {
		return getNestedGraphVector(concept.getId());
	}

	public Iterator getNestedGraphIterator(CGObject concept) {
		return getNestedGraphVector(concept).iterator();
	}

	/** the nested graphs of every concept */
	public Vector getAllNestedGraphVector() {
		Vector all = new Vector();
		for (Iterator it = nestings.values().iterator(); it.hasNext();)
			all.addAll((Vector) it.next());
		return all;
	}

	// ================= write =======================

	public void addConcept(CGObject concept) {
		concepts.put(concept.getId(), concept);
		dirty();
	}

	public void addRelation(CGObject relation) {
		relations.put(relation.getId(), relation);
		dirty();
	}

	public void addEdges(Vector new_edges) {
		edges.addAll(new_edges);
		dirty();
	}

	/** appends a nested graph under this id (a concept's, or a graph's own) */
	public void addNestedGraph(String id, CGObject nestedGraph) {
		Vector v = (Vector) nestings.get(id);
		if (v == null) {
			v = new Vector();
			nestings.put(id, v);
		}
		v.addElement(nestedGraph);
	}

	public void setConcepts(Map concepts) {
		this.concepts = concepts;
		dirty();
	}

	public void setRelations(Map relations) {
		this.relations = relations;
		dirty();
	}

	public void setNestedGraphs(Map nestings) {
		this.nestings = new Hashtable(nestings);
	}

	public void setEdges(Vector<CGObjectConnection> edges) {
		this.edges = edges;
		dirty();
	}

	/**
	 * Replaces the content by what an editor shows. On a property made by reducedProperty, the
	 * parent then drops the vertices in removeHistory and its edges that touch them or lie wholly
	 * among the edited vertices, takes new_edges in their place, and takes the edited vertices and
	 * their nested graphs.
	 */
	public void update(Map new_concepts, Map new_relations, Map new_nestedGraphs, Vector new_edges,
			Map removeHistory) {
		concepts = new Hashtable(new_concepts);
		relations = new Hashtable(new_relations);
		nestings = new Hashtable(new_nestedGraphs);
		edges = new Vector<CGObjectConnection>(new_edges);
		dirty();

		if (parent_prop != null) {
			Vector<CGObjectConnection> parent_edges = new Vector<CGObjectConnection>();
			for (CGObjectConnection cnx : parent_prop.edges) {
				String s = cnx.getSource().getId();
				String t = cnx.getTarget().getId();
				if (removeHistory.get(s) != null || removeHistory.get(t) != null)
					continue;
				if (contains(s) && contains(t))
					continue;
				parent_edges.addElement(cnx);
			}
			parent_edges.addAll(edges);
			parent_prop.edges = parent_edges;
			for (Iterator it = removeHistory.keySet().iterator(); it.hasNext();) {
				Object id = it.next();
				parent_prop.concepts.remove(id);
				parent_prop.relations.remove(id);
				parent_prop.nestings.remove(id);
			}
			parent_prop.concepts.putAll(concepts);
			parent_prop.relations.putAll(relations);
			for (Iterator it = concepts.keySet().iterator(); it.hasNext();) {
				Object id = it.next();
				if (nestings.get(id) != null)
					parent_prop.nestings.put(id, nestings.get(id));
				else
					parent_prop.nestings.remove(id);
			}
			parent_prop.dirty();
		}
	}

	// ================= derive =======================

	/**
	 * The union of this graph and added, for a rule made of its hypothesis and its conclusion.
	 * For an id present in both, the vertex of added wins.
	 */
	public SGGraphProperty fusion(SGGraphProperty added) {
		Hashtable c = new Hashtable(concepts);
		c.putAll(added.concepts);
		Hashtable r = new Hashtable(relations);
		r.putAll(added.relations);
		Hashtable n = new Hashtable(nestings);
		n.putAll(added.nestings);
		Vector e = new Vector(edges);
		e.addAll(added.edges);
		return new SGGraphProperty(key, c, r, n, e);
	}

	/**
	 * The part of this graph around a selection (id -> vertex) and the vertices flagged
	 * ALWAYS_DISPLAYED. Each of the neighbours levels adds the adjacents of the vertices taken so
	 * far, with all the concepts of each relation it adds. Edges with both ends taken and the
	 * nested graphs of the concepts taken are kept. The vertices are the same objects, and the
	 * result has this property as its parent.
	 */
	public SGGraphProperty reducedProperty(Hashtable selection, int neighbours) {
		Hashtable taken = new Hashtable();
		for (Enumeration e = selection.elements(); e.hasMoreElements();)
			take(taken, ((CGObject) e.nextElement()).getId());
		Vector vertices = new Vector(concepts.values());
		vertices.addAll(relations.values());
		for (int i = 0; i < vertices.size(); i++) {
			CGObject cog = (CGObject) vertices.elementAt(i);
			if (Boolean.TRUE.equals(cog.getPropertyValue("ALWAYS_DISPLAYED")))
				take(taken, cog.getId());
		}
		for (int level = 0; level < neighbours; level++) {
			Vector around = new Vector();
			for (Iterator it = taken.values().iterator(); it.hasNext();) {
				Vector adjs = getAdjacents((CGObject) it.next());
				for (int i = 0; i < adjs.size(); i++) {
					CGObject adj = (CGObject) adjs.elementAt(i);
					around.addElement(adj);
					if (relations.get(adj.getId()) != null)
						around.addAll(getAdjacents(adj));
				}
			}
			for (int i = 0; i < around.size(); i++)
				take(taken, ((CGObject) around.elementAt(i)).getId());
		}
		SGGraphProperty reduced = part(taken);
		reduced.parent_prop = this;
		return reduced;
	}

	private void take(Hashtable taken, String id) {
		CGObject cog = searchConceptById(id);
		if (cog == null)
			cog = searchRelationById(id);
		if (cog != null)
			taken.put(id, cog);
	}

	/** the vertices given (id -> vertex), the edges between them and the nested graphs of the concepts */
	private SGGraphProperty part(Map vertices) {
		Hashtable c = new Hashtable();
		Hashtable r = new Hashtable();
		Hashtable n = new Hashtable();
		for (Iterator it = vertices.values().iterator(); it.hasNext();) {
			CGObject cog = (CGObject) it.next();
			if (concepts.get(cog.getId()) != null) {
				c.put(cog.getId(), cog);
				if (nestings.get(cog.getId()) != null)
					n.put(cog.getId(), nestings.get(cog.getId()));
			} else
				r.put(cog.getId(), cog);
		}
		Vector e = new Vector();
		for (CGObjectConnection cnx : edges) {
			if (vertices.get(cnx.getSource().getId()) != null && vertices.get(cnx.getTarget().getId()) != null)
				e.addElement(cnx);
		}
		return new SGGraphProperty(key, c, r, n, e);
	}

	/**
	 * Splits this graph into parts made of whole connected components: components are taken in
	 * turn into the current part while it holds no more than max vertices, so a component larger
	 * than max makes a part alone.
	 */
	public Vector splitProperty(int max) {
		searchCircuits();
		Vector parts = new Vector();
		Hashtable current = new Hashtable();
		for (int i = 0; i < circuits.size(); i++) {
			Vector component = (Vector) circuits.elementAt(i);
			if (current.size() > 0 && current.size() + component.size() > max) {
				parts.addElement(part(current));
				current = new Hashtable();
			}
			for (int j = 0; j < component.size(); j++) {
				CGObject cog = (CGObject) component.elementAt(j);
				current.put(cog.getId(), cog);
			}
		}
		if (current.size() > 0)
			parts.addElement(part(current));
		return parts;
	}

	/**
	 * Turns this graph into its image by the projection: each vertex projected takes the type,
	 * referent and displayed text of its image. Returns the coreference links (nature 13) between
	 * concepts projected on the same concept, each linked to the first one found.
	 */
	public Vector project(DefaultProjection proj) {
		Vector corefs = new Vector();
		Hashtable firstByImage = new Hashtable();
		for (Iterator it = concepts.values().iterator(); it.hasNext();) {
			CGObject concept = (CGObject) it.next();
			CGObject image = takeImage(proj, concept);
			if (image == null)
				continue;
			CGObject first = (CGObject) firstByImage.get(image.getId());
			if (first == null) {
				firstByImage.put(image.getId(), concept);
			} else {
				CGObjectConnection cnx = new CGObjectConnection(concept, first);
				cnx.addProperty(new NatureProperty(13));
				corefs.addElement(cnx);
			}
		}
		for (Iterator it = relations.values().iterator(); it.hasNext();)
			takeImage(proj, (CGObject) it.next());
		return corefs;
	}

	private static CGObject takeImage(DefaultProjection proj, CGObject vertex) {
		CGObject image = proj.getTarget(vertex.getId());
		if (image != null) {
			String[] keys = { CGObject.TYPE, CGObject.REFERENT, "DISPLAY_TEXT" };
			for (int i = 0; i < keys.length; i++) {
				if (image.getProperty(keys[i]) != null)
					vertex.addProperty(image.getProperty(keys[i]));
			}
		}
		return image;
	}
}
