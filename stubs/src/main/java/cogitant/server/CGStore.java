/*
 * Local stand-in for the Cogitant CG server and the Cogitant binding, for development and tests; not the
 * real product. One environment: the support (concept types, relation types with their signatures, the
 * two kind-of orders, individuals), the graphs and rules it is sent, with a real projection search, the
 * disjoint sum and normalisation of graphs and the closure of a graph under rules. Shared by
 * CogitantServer (TCP) and CogServServer (HTTP) through CogitantSession, and by the binding stand-in
 * (cogitant.base.Environment).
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

import cogitant.server.CogitantSession.Node;

public class CGStore {

	/** A concept or relation of a graph. marker is null for a generic concept. */
	public static class Vertex {
		public final int id;
		public final boolean relation;
		public final Set<String> types = new LinkedHashSet<>();
		public String marker;
		/** The id the vertex has in the CoGXML it was loaded from; null for a vertex that a rule added or the wire format sent. */
		public String identifier;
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

	/** A rule: hypothesis, conclusion, and the couples joining a conclusion concept to the hypothesis concept it stands for. */
	public static class Rule {
		public final String id;
		public final Graph hypothesis;
		public final Graph conclusion;
		/** Conclusion internal id to hypothesis internal id. */
		public final Map<Integer, Integer> couples = new LinkedHashMap<>();

		Rule(String id, Graph hypothesis, Graph conclusion) {
			this.id = id;
			this.hypothesis = hypothesis;
			this.conclusion = conclusion;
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
	public final Map<String, Rule> rules = new LinkedHashMap<>();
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

	public void deleteGraph(int id) {
		graphs.remove(id);
	}

	/** The label of a type or individual, else its id. */
	public String label(String id) {
		return labels.getOrDefault(id, id);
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

	/** Loads the support of a CoGXML document: types with their orders and signatures, and the individuals. */
	public void loadSupport(String cogxml) {
		for (Node s : cogxml(cogxml).all("support")) {
			for (Node t : s.all("ctype")) addConceptType(t.attr("id"), t.attr("label"));
			for (Node t : s.all("rtype")) addRelationType(t.attr("id"), t.attr("label"), CogitantSession.words(t.attr("idSignature")));
			for (String kind : new String[] {"conceptTypes", "relationTypes"}) {
				Node types = s.first(kind);
				if (types == null) continue;
				// CoGXML order: id1 is the subtype, id2 the supertype.
				for (Node o : types.all("order")) setKindOf(kind.equals("relationTypes"), o.attr("id1"), o.attr("id2"), true);
			}
			for (Node m : s.all("marker")) {
				Node type = m.first("type");
				addIndividual(m.attr("id"), m.attr("label"), type == null ? m.attr("idType") : type.attr("id"));
			}
		}
	}

	/**
	 * Loads the graphs and the rules of a CoGXML document. A vertex keeps the id it has in the document as
	 * its identifier when identifiers is set, else its internal id. An individual that the support lacks is
	 * added to it, of its concept's type, when autoIndividuals is set, else refused.
	 * @return the internal ids of the graphs loaded, in the order of the document
	 */
	public List<Integer> loadGraphs(String cogxml, boolean identifiers, boolean autoIndividuals) {
		List<Integer> loaded = new ArrayList<>();
		for (Node e : cogxml(cogxml).children) {
			if (e.name.equals("graph")) {
				int id = newGraph();
				putGraph(id, readGraph(e, identifiers, autoIndividuals, new HashMap<>()));
				loaded.add(id);
			} else if (e.name.equals("rule")) {
				Map<String, Integer> hypothesis = new HashMap<>();
				Map<String, Integer> conclusion = new HashMap<>();
				Rule rule = new Rule(e.attr("id"), readGraph(e.first("hypt").first("graph"), identifiers, autoIndividuals, hypothesis),
						readGraph(e.first("conc").first("graph"), identifiers, autoIndividuals, conclusion));
				for (Node c : e.all("couple")) rule.couples.put(conclusion.get(c.attr("idC2")), hypothesis.get(c.attr("idC1")));
				rules.put(rule.id, rule);
			}
		}
		return loaded;
	}

	/** One graph element. Internal ids: concepts 1..n, then relations, in the order of the file (internal: file id to internal id). */
	private Graph readGraph(Node g, boolean identifiers, boolean autoIndividuals, Map<String, Integer> internal) {
		Graph graph = new Graph(g.attr("id"));
		for (String kind : new String[] {"concept", "relation"}) {
			for (Node v : g.children) {
				if (!v.name.equals(kind)) continue;
				internal.put(v.attr("id"), internal.size() + 1);
				Vertex vertex = graph.add(internal.size(), kind.equals("relation"));
				vertex.identifier = identifiers ? v.attr("id") : String.valueOf(vertex.id);
				if (v.attr("idType") != null) vertex.types.add(v.attr("idType"));
				for (Node t : v.children) if (t.name.equals("type")) vertex.types.add(t.attr("id"));
				if ("individual".equals(v.attr("referent"))) {
					vertex.marker = v.attr("idMarker");
					if (!individuals.containsKey(vertex.marker)) {
						if (!autoIndividuals) throw new IllegalArgumentException("no individual " + vertex.marker + " in the support");
						addIndividual(vertex.marker, null, vertex.types.isEmpty() ? null : vertex.types.iterator().next());
					}
				}
			}
		}
		for (Node e : g.children) {
			if (!e.name.equals("edge")) continue;
			Integer r = internal.get(e.attr("rid"));
			if (r == null) throw new IllegalArgumentException("edge to no relation " + e.attr("rid") + " in graph " + graph.name);
			graph.vertices.get(r).args.add(List.of(e.attr("label"), String.valueOf(internal.get(e.attr("cid")))));
		}
		return graph;
	}

	private static Node cogxml(String text) {
		Node root = Node.parse(text).first("cogxml");
		if (root == null) throw new IllegalArgumentException("no cogxml document");
		return root;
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
		return projections(query, fact, Map.of());
	}

	/** The projections of query into fact in which each query vertex of fixed has the image that fixed gives it. */
	public List<Map<Integer, Integer>> projections(Graph query, Graph fact, Map<Integer, Integer> fixed) {
		List<Vertex> order = new ArrayList<>(query.concepts());
		order.addAll(query.relations());
		List<Map<Integer, Integer>> found = new ArrayList<>();
		search(order, 0, fact, fixed, new LinkedHashMap<>(), found);
		return found;
	}

	private void search(List<Vertex> order, int k, Graph fact, Map<Integer, Integer> fixed, Map<Integer, Integer> image,
			List<Map<Integer, Integer>> found) {
		if (k == order.size()) {
			found.add(new LinkedHashMap<>(image));
			return;
		}
		Vertex q = order.get(k);
		Integer to = fixed.get(q.id);
		for (Vertex f : to != null ? List.of(fact.vertices.get(to)) : q.relation ? fact.relations() : fact.concepts()) {
			if (maps(q, f, image)) {
				image.put(q.id, f.id);
				search(order, k + 1, fact, fixed, image, found);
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

	/** Adds to g a copy of each vertex of added, under new internal ids. */
	public void disjointSum(Graph g, Graph added) {
		int base = lastId(g);
		for (Vertex v : added.vertices.values()) {
			Vertex copy = g.add(base + v.id, v.relation);
			copy.identifier = v.identifier;
			copy.types.addAll(v.types);
			copy.marker = v.marker;
			for (List<String> arg : v.args) copy.args.add(List.of(arg.get(0), String.valueOf(base + Integer.parseInt(arg.get(1)))));
		}
	}

	/**
	 * Merges the concepts of g that name the same individual into the first of them, which takes their
	 * types and their relations.
	 * @return the number of concepts merged into another
	 */
	public int normalize(Graph g) {
		Map<String, Vertex> kept = new HashMap<>();
		Map<String, String> merged = new HashMap<>();
		for (Vertex c : g.concepts()) {
			if (c.marker == null) continue;
			Vertex k = kept.putIfAbsent(c.marker, c);
			if (k == null) continue;
			for (String t : c.types) if (!specialises(conceptTypes, k.types, List.of(t))) k.types.add(t);
			merged.put(String.valueOf(c.id), String.valueOf(k.id));
			g.vertices.remove(c.id);
		}
		for (Vertex r : g.relations()) {
			List<List<String>> args = new ArrayList<>(r.args);
			r.args.clear();
			for (List<String> arg : args) r.args.add(List.of(arg.get(0), merged.getOrDefault(arg.get(1), arg.get(1))));
		}
		return merged.size();
	}

	/**
	 * Applies the rules to g until no application adds anything, or at most max times when max is above 0.
	 * A rule applies at each projection of its hypothesis whose conclusion does not already project into g
	 * with the frontier concepts at their images.
	 * @return the number of applications
	 */
	public int closure(Graph g, List<Rule> rules, int max) {
		int applications = 0;
		boolean added = true;
		while (added) {
			added = false;
			for (Rule rule : rules) {
				for (Map<Integer, Integer> h : projections(rule.hypothesis, g)) {
					Map<Integer, Integer> frontier = new HashMap<>();
					rule.couples.forEach((c, hyp) -> frontier.put(c, h.get(hyp)));
					if (!projections(rule.conclusion, g, frontier).isEmpty()) continue;
					if (max > 0 && applications == max) return applications;
					conclude(rule.conclusion, g, frontier);
					applications++;
					added = true;
				}
			}
		}
		return applications;
	}

	/**
	 * Adds the conclusion to g: a frontier concept gives its types and individual to its image, an
	 * individual concept joins the concept of g that names it, the other concepts and the relations are added.
	 */
	private void conclude(Graph conclusion, Graph g, Map<Integer, Integer> frontier) {
		Map<Integer, Integer> image = new HashMap<>(frontier);
		int next = lastId(g);
		for (Vertex c : conclusion.concepts()) {
			Vertex v = image.containsKey(c.id) ? g.vertices.get(image.get(c.id)) : null;
			for (Vertex f : g.concepts()) if (v == null && c.marker != null && c.marker.equals(f.marker)) v = f;
			if (v == null) v = g.add(++next, false);
			for (String t : c.types) if (!specialises(conceptTypes, v.types, List.of(t))) v.types.add(t);
			if (v.marker == null) v.marker = c.marker;
			image.put(c.id, v.id);
		}
		for (Vertex r : conclusion.relations()) {
			Vertex v = g.add(++next, true);
			v.types.addAll(r.types);
			for (List<String> arg : r.args) v.args.add(List.of(arg.get(0), String.valueOf(image.get(Integer.valueOf(arg.get(1))))));
		}
	}

	private static int lastId(Graph g) {
		return g.vertices.keySet().stream().max(Integer::compare).orElse(0);
	}
}
