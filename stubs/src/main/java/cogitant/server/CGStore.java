/*
 * Local stand-in for the Cogitant CG server, for development and tests; not the real product.
 * One environment: the support (concept types, relation types with their signatures, the two kind-of
 * orders, individuals) and the graphs it is sent, with a real projection search. Shared by
 * CogitantServer (TCP) and CogServServer (HTTP) through CogitantSession.
 */
package cogitant.server;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CGStore {

	/** A concept or relation of a graph. marker is null for a generic concept. */
	public static class Vertex {
		public final int id;
		public final boolean relation;
		public final Set<String> types = new LinkedHashSet<>();
		public String marker;
		/** Relation arguments as {edge label, concept internal id}. */
		public final Set<List<String>> args = new LinkedHashSet<>();

		Vertex(int id, boolean relation) {
			this.id = id;
			this.relation = relation;
		}
	}

	/** A graph: internal id 0 is the graph itself; concepts and relations keep the ids they were given. */
	public static class Graph {
		public final String name;
		public final Map<Integer, Vertex> vertices = new LinkedHashMap<>();

		public Graph(String name) {
			this.name = name;
		}

		public Vertex add(int id, boolean relation) {
			return vertices.computeIfAbsent(id, k -> new Vertex(k, relation));
		}

		public List<Vertex> concepts() {
			return vertices.values().stream().filter(v -> !v.relation).toList();
		}

		public List<Vertex> relations() {
			return vertices.values().stream().filter(v -> v.relation).toList();
		}
	}

	/** Concept types and relation types: id to the ids of their immediate supertypes. */
	final Map<String, Set<String>> conceptTypes = new LinkedHashMap<>();
	final Map<String, Set<String>> relationTypes = new LinkedHashMap<>();
	final Map<String, List<String>> signatures = new HashMap<>();
	final Map<String, String> labels = new HashMap<>();
	/** Individuals: id to type id. */
	final Map<String, String> individuals = new LinkedHashMap<>();
	final Map<Integer, Graph> graphs = new LinkedHashMap<>();
	private int nextSupportObject = 0;
	private int nextGraph = 0;

	public int newSupportObject() {
		return nextSupportObject++;
	}

	public int newGraph() {
		return nextGraph++;
	}

	public void putGraph(int id, Graph g) {
		graphs.put(id, g);
	}

	public Graph graph(int id) {
		Graph g = graphs.get(id);
		if (g == null) throw new IllegalArgumentException("no graph " + id);
		return g;
	}

	public void addConceptType(String id, String label) {
		conceptTypes.computeIfAbsent(id, k -> new LinkedHashSet<>());
		if (label != null) labels.put(id, label);
	}

	public void addRelationType(String id, String label, List<String> signature) {
		relationTypes.computeIfAbsent(id, k -> new LinkedHashSet<>());
		signatures.put(id, signature);
		if (label != null) labels.put(id, label);
	}

	public void addIndividual(String id, String label, String type) {
		individuals.put(id, type);
		if (label != null) labels.put(id, label);
	}

	/** Sets (or unsets) sub as an immediate subtype of sup in the concept or relation type order. */
	public void setKindOf(boolean relation, String sub, String sup, boolean set) {
		Set<String> supers = (relation ? relationTypes : conceptTypes).computeIfAbsent(sub, k -> new LinkedHashSet<>());
		if (set) supers.add(sup);
		else supers.remove(sup);
	}

	/** true when type a is b or below b in the order, by the transitive closure of the immediate kind-of links. */
	boolean lessOrEqual(Map<String, Set<String>> order, String a, String b) {
		Deque<String> todo = new ArrayDeque<>(List.of(a));
		Set<String> seen = new HashSet<>();
		while (!todo.isEmpty()) {
			String t = todo.pop();
			if (t.equals(b)) return true;
			if (seen.add(t)) todo.addAll(order.getOrDefault(t, Set.of()));
		}
		return false;
	}

	/** Every query type has a fact type at or below it (a conjunctive type is the set of its types). */
	boolean specialises(Map<String, Set<String>> order, Collection<String> factTypes, Collection<String> queryTypes) {
		for (String q : queryTypes) {
			if (factTypes.stream().noneMatch(f -> lessOrEqual(order, f, q))) return false;
		}
		return true;
	}

	/**
	 * All projections of query into fact, each as a map from query internal ids to fact internal ids
	 * (concepts, then relations). Concepts go to concepts of the same or a more specific type, with the
	 * same individual when the query concept names one; relations to relations of the same or a more
	 * specific type whose arguments are the images of the query relation's arguments, label for label.
	 */
	public List<Map<Integer, Integer>> projections(Graph query, Graph fact) {
		List<Vertex> order = new ArrayList<>(query.concepts());
		order.addAll(query.relations());
		List<Map<Integer, Integer>> found = new ArrayList<>();
		search(order, 0, fact, new LinkedHashMap<>(), found);
		return found;
	}

	private void search(List<Vertex> order, int k, Graph fact, Map<Integer, Integer> image, List<Map<Integer, Integer>> found) {
		if (k == order.size()) {
			found.add(new LinkedHashMap<>(image));
			return;
		}
		Vertex q = order.get(k);
		for (Vertex f : q.relation ? fact.relations() : fact.concepts()) {
			if (maps(q, f, image)) {
				image.put(q.id, f.id);
				search(order, k + 1, fact, image, found);
				image.remove(q.id);
			}
		}
	}

	private boolean maps(Vertex q, Vertex f, Map<Integer, Integer> image) {
		if (!q.relation) {
			return specialises(conceptTypes, f.types, q.types) && (q.marker == null || q.marker.equals(f.marker));
		}
		if (!specialises(relationTypes, f.types, q.types)) return false;
		for (List<String> arg : q.args) {
			if (!f.args.contains(List.of(arg.get(0), String.valueOf(image.get(Integer.valueOf(arg.get(1))))))) return false;
		}
		return true;
	}
}
