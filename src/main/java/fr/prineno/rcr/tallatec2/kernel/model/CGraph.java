package fr.prineno.rcr.tallatec2.kernel.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A conceptual graph: concepts and relations joined by numbered edges. A concept may hold nested
 * graphs; a nested graph has a nesting type and its root graph is the root of the graph holding
 * its concept. The coreference classes are kept by the root graph. The nature tells which set of
 * a knowledge base the graph belongs to: "fact", "pattern", "prototypic", "individual" or
 * "rule". A prototypic graph points to a concept (pointer) and a concept type (pointerType), an
 * individual graph to a concept and a marker.
 */
public class CGraph extends CgObject {

	protected String name;
	protected String set;
	protected String nature;
	protected ArrayList<String> types = new ArrayList<String>();
	protected String pointer;
	protected String pointerType;
	protected String pointerMarker;

	protected LinkedHashMap<String, Concept> concepts = new LinkedHashMap<String, Concept>();
	protected LinkedHashMap<String, Relation> relations = new LinkedHashMap<String, Relation>();
	protected LinkedHashSet<CREdge> edges = new LinkedHashSet<CREdge>();
	protected Coreference coreferences = new Coreference();
	/** the concept in which this graph is nested, null for a root graph */
	protected Concept container = null;

	public CGraph(String id, String name, String set) {
		this(id, name, set, null);
	}

	public CGraph(String id, String name, String set, String nature) {
		super(id);
		this.name = name;
		this.set = set;
		this.nature = nature;
	}

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSet() {
		return set;
	}

	public void setSet(String set) {
		this.set = set;
	}

	public String getNature() {
		return nature;
	}

	public void setNature(String nature) {
		this.nature = nature;
	}

	/**
	 * The nesting type of a nested graph.
	 */
	public void setType(String type) {
		types.clear();
		types.add(type);
	}

	@Override
	public String[] getType() {
		return types.toArray(new String[types.size()]);
	}

	public String getPointer() {
		return pointer;
	}

	public void setPointer(String pointer) {
		this.pointer = pointer;
	}

	public String getPointerType() {
		return pointerType;
	}

	public void setPointerType(String pointerType) {
		this.pointerType = pointerType;
	}

	/**
	 * The marker an individual graph describes; unless set, the graph's id, under which the
	 * individual graphs are created.
	 */
	public String getPointerMarker() {
		return pointerMarker != null ? pointerMarker : id;
	}

	public void setPointerMarker(String pointerMarker) {
		this.pointerMarker = pointerMarker;
	}

	// ////////////////////////////////////////////////////////////
	// vertices and edges
	// ////////////////////////////////////////////////////////////

	public void addVertex(Concept concept) {
		concepts.put(concept.getId(), concept);
		concept.graph = this;
	}

	public void addVertex(Relation relation) {
		relations.put(relation.getId(), relation);
	}

	/**
	 * Joins a concept and a relation of this graph, the concept standing at position numOrder of
	 * the relation.
	 * 
	 * @return the new edge, or null when the ends are not a concept and a relation of this graph
	 */
	public CREdge addEdge(String source, String target, int numOrder) {
		if ((concepts.containsKey(source) && relations.containsKey(target))
				|| (relations.containsKey(source) && concepts.containsKey(target))) {
			CREdge edge = new CREdge(source, target, numOrder);
			edges.add(edge);
			return edge;
		}
		return null;
	}

	/**
	 * Removes a concept or a relation with its edges and, for a concept, its coreference.
	 * 
	 * @return false when no vertex has this id
	 */
	public boolean removeVertex(String id) {
		if (concepts.remove(id) == null && relations.remove(id) == null)
			return false;
		edges.removeAll(getEdges(id));
		getCoreferences().remove(id);
		return true;
	}

	public boolean removeEdge(CREdge edge) {
		return edges.remove(edge);
	}

	public Concept getConcept(String id) {
		return concepts.get(id);
	}

	/**
	 * @param deep
	 *            search the nested graphs too
	 */
	public Concept getConcept(String id, boolean deep) {
		if (!deep)
			return getConcept(id);
		for (Iterator<CGraph> it = iteratorDeepFirstGraphs(); it.hasNext();) {
			Concept c = it.next().getConcept(id);
			if (c != null)
				return c;
		}
		return null;
	}

	/**
	 * @return the concept end of the edge
	 */
	public Concept getConcept(CREdge edge) {
		Concept c = concepts.get(edge.getSource());
		return c != null ? c : concepts.get(edge.getTarget());
	}

	public Relation getRelation(String id) {
		return relations.get(id);
	}

	/**
	 * @param deep
	 *            search the nested graphs too
	 */
	public Relation getRelation(String id, boolean deep) {
		if (!deep)
			return getRelation(id);
		for (Iterator<CGraph> it = iteratorDeepFirstGraphs(); it.hasNext();) {
			Relation r = it.next().getRelation(id);
			if (r != null)
				return r;
		}
		return null;
	}

	/**
	 * @return the relation end of the edge
	 */
	public Relation getRelation(CREdge edge) {
		Relation r = relations.get(edge.getSource());
		return r != null ? r : relations.get(edge.getTarget());
	}

	public Collection<Concept> getConcepts() {
		return Collections.unmodifiableCollection(concepts.values());
	}

	public Collection<Relation> getRelations() {
		return Collections.unmodifiableCollection(relations.values());
	}

	public Set<CREdge> getEdges() {
		return Collections.unmodifiableSet(edges);
	}

	/**
	 * @return the edges of a concept or a relation
	 */
	public Set<CREdge> getEdges(String id) {
		Set<CREdge> result = new LinkedHashSet<CREdge>();
		for (CREdge edge : edges)
			if (edge.getSource().equals(id) || edge.getTarget().equals(id))
				result.add(edge);
		return result;
	}

	public Iterator<Concept> iteratorConcept() {
		return getConcepts().iterator();
	}

	/**
	 * @param deep
	 *            the concepts of the nested graphs too, graph by graph in deep-first order
	 */
	public Iterator<Concept> iteratorConcept(boolean deep) {
		if (!deep)
			return iteratorConcept();
		List<Concept> all = new ArrayList<Concept>();
		for (Iterator<CGraph> it = iteratorDeepFirstGraphs(); it.hasNext();)
			all.addAll(it.next().getConcepts());
		return all.iterator();
	}

	public Iterator<Relation> iteratorRelation() {
		return getRelations().iterator();
	}

	public Iterator<Relation> iteratorRelation(boolean deep) {
		if (!deep)
			return iteratorRelation();
		List<Relation> all = new ArrayList<Relation>();
		for (Iterator<CGraph> it = iteratorDeepFirstGraphs(); it.hasNext();)
			all.addAll(it.next().getRelations());
		return all.iterator();
	}

	public Iterator<CREdge> iteratorEdge() {
		return getEdges().iterator();
	}

	/**
	 * This graph first, then, concept by concept, each nested graph followed by its own nested
	 * graphs.
	 */
	public Iterator<CGraph> iteratorDeepFirstGraphs() {
		List<CGraph> graphs = new ArrayList<CGraph>();
		deepFirst(graphs);
		return graphs.iterator();
	}

	protected void deepFirst(List<CGraph> graphs) {
		graphs.add(this);
		for (Concept c : concepts.values())
			for (CGraph ng : c.nestedGraphs)
				ng.deepFirst(graphs);
	}

	/**
	 * @return the ids at the other end of the edges of a vertex
	 */
	public Set<String> getAdjacents(String id) {
		Set<String> adjacents = new LinkedHashSet<String>();
		for (CREdge edge : getEdges(id))
			adjacents.add(edge.getSource().equals(id) ? edge.getTarget() : edge.getSource());
		return adjacents;
	}

	/**
	 * @return the concepts in the coreference class of a concept, the concept left out
	 */
	public String[] getCoreferents(String id) {
		return getCoreferences().getCoreferents(id);
	}

	/**
	 * The coreference classes, which the root graph keeps for its nested graphs too.
	 */
	public Coreference getCoreferences() {
		CGraph root = getRootGraph();
		return root == this ? coreferences : root.getCoreferences();
	}

	/**
	 * @return the outermost graph holding this graph, this graph if it is not nested
	 */
	public CGraph getRootGraph() {
		if (container == null || container.graph == null)
			return this;
		return container.graph.getRootGraph();
	}

	public int getVertexCount() {
		return concepts.size() + relations.size();
	}

	// ////////////////////////////////////////////////////////////
	// split and clone
	// ////////////////////////////////////////////////////////////

	/**
	 * Splits the graph into its connected components: vertices joined by edges, and concepts in
	 * one coreference class (a nested concept counting as the concept holding it), fall in the
	 * same component. Each component becomes a graph of the same set and nature, named prefix
	 * followed by its rank from 1, holding copies of the vertices.
	 * 
	 * @return the components, in the order of their first vertex; this graph alone when it has
	 *         fewer than two
	 */
	public CGraph[] split(String prefix) {
		final HashMap<String, String> parent = new LinkedHashMap<String, String>();
		for (String v : concepts.keySet())
			parent.put(v, v);
		for (String v : relations.keySet())
			parent.put(v, v);
		for (CREdge edge : edges)
			union(parent, edge.getSource(), edge.getTarget());
		HashMap<String, String> firstOfClass = new HashMap<String, String>();
		for (Iterator<Concept> it = iteratorConcept(true); it.hasNext();) {
			Concept c = it.next();
			String corefClass = coreferences.getCorefClass(c.getId());
			if (corefClass == null)
				continue;
			Concept top = c;
			while (top.graph != this)
				top = top.graph.container;
			String first = firstOfClass.get(corefClass);
			if (first == null)
				firstOfClass.put(corefClass, top.getId());
			else
				union(parent, first, top.getId());
		}

		LinkedHashMap<String, CGraph> components = new LinkedHashMap<String, CGraph>();
		for (String v : parent.keySet()) {
			String r = find(parent, v);
			if (!components.containsKey(r)) {
				String name = prefix + (components.size() + 1);
				components.put(r, new CGraph(name, name, set, nature));
			}
		}
		if (components.size() < 2)
			return new CGraph[] { this };

		for (Concept c : concepts.values())
			components.get(find(parent, c.getId())).addVertex((Concept) c.clone());
		for (Relation r : relations.values())
			components.get(find(parent, r.getId())).addVertex((Relation) r.clone());
		for (CREdge edge : edges)
			components.get(find(parent, edge.getSource())).edges.add(edge);
		for (CGraph g : components.values())
			for (Iterator<Concept> it = g.iteratorConcept(true); it.hasNext();) {
				String id = it.next().getId();
				if (coreferences.getCorefClass(id) != null)
					g.coreferences.add(id, coreferences.getCorefClass(id));
			}
		return components.values().toArray(new CGraph[components.size()]);
	}

	private static String find(Map<String, String> parent, String v) {
		while (!parent.get(v).equals(v))
			v = parent.get(v);
		return v;
	}

	private static void union(Map<String, String> parent, String a, String b) {
		parent.put(find(parent, a), find(parent, b));
	}

	/**
	 * A deep copy with the same ids: vertices, edges, nested graphs and coreferences are copied.
	 * The copy is nested in no concept.
	 */
	@Override
	public Object clone() {
		CGraph g = (CGraph) super.clone();
		g.types = new ArrayList<String>(types);
		g.container = null;
		g.concepts = new LinkedHashMap<String, Concept>();
		for (Concept c : concepts.values())
			g.addVertex((Concept) c.clone());
		g.relations = new LinkedHashMap<String, Relation>();
		for (Relation r : relations.values())
			g.addVertex((Relation) r.clone());
		g.edges = new LinkedHashSet<CREdge>(edges);
		Coreference corefs = getCoreferences();
		if (corefs == coreferences)
			g.coreferences = coreferences.clone();
		else {
			g.coreferences = new Coreference();
			for (Iterator<Concept> it = g.iteratorConcept(true); it.hasNext();) {
				String id = it.next().getId();
				if (corefs.getCorefClass(id) != null)
					g.coreferences.add(id, corefs.getCorefClass(id));
			}
		}
		return g;
	}
}
