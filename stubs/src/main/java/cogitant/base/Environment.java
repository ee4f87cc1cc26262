/*
 * Stand-in for the Java side of the native Cogitant binding (cogitant.base), for development; not the real
 * product. Only the members the editors call. It does the work in plain Java on what it is sent, in one
 * cogitant.server.CGStore (the engine the server stand-ins share): the support and the graphs and rules of
 * CoGXML documents, projections, disjoint sum, normalisation and the closure of a graph under rules.
 * Programs create it as cogitant.jni.Environment.
 */
package cogitant.base;

import cogitant.server.CGStore;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class Environment {
	final CGStore store = new CGStore();
	/** The graphs of the store, by internal id. */
	private final Map<Integer, Graph> graphs = new LinkedHashMap<>();
	private boolean autoCreateIndividuals = false;
	private boolean keepIdentifiers = false;

	public void setIOConfig(IOHandler.ConfigPropertyBool property, boolean value) {
		if (property == IOHandler.ConfigPropertyBool.AUTOCREATEINDIVIDUALS) autoCreateIndividuals = value;
		else keepIdentifiers = value;
	}

	public void loadSupport(InputStream input, IOHandler.Format format) throws Exception {
		store.loadSupport(new String(input.readAllBytes(), StandardCharsets.UTF_8));
	}

	/** The graphs and the rules of a CoGXML document. */
	public void loadObjects(InputStream input, IOHandler.Format format) throws Exception {
		for (int id : store.loadGraphs(new String(input.readAllBytes(), StandardCharsets.UTF_8), keepIdentifiers, autoCreateIndividuals)) {
			graphs.put(id, new Graph(store, id));
		}
	}

	public void loadGraphs(InputStream input, IOHandler.Format format) throws Exception {
		loadObjects(input, format);
	}

	/** The graph of that name (the id of its CoGXML graph element), or null. */
	public Graph findGraph(String name) {
		for (Graph g : graphs.values()) {
			if (g.name().equals(name)) return g;
		}
		return null;
	}

	public Collection<Graph> graphs() {
		return new ArrayList<>(graphs.values());
	}

	public void deleteGraph(Graph graph) {
		graphs.remove(graph.id);
		store.deleteGraph(graph.id);
	}

	/** A new empty graph of the environment. */
	public Graph newGraph() {
		int id = store.newGraph();
		store.putGraph(id, new CGStore.Graph("_graph" + id));
		Graph g = new Graph(store, id);
		graphs.put(id, g);
		return g;
	}

	public int projectionNum(Graph query, Graph graph) {
		return store.projections(query.graph, graph.graph).size();
	}

	public Collection<Projection> projectionFind(Graph query, Graph graph) {
		List<Projection> found = new ArrayList<>();
		for (Map<Integer, Integer> image : store.projections(query.graph, graph.graph)) found.add(new Projection(query, graph, image));
		return found;
	}

	public Rule findRule(String id) {
		CGStore.Rule rule = store.rules.get(id);
		return rule == null ? null : new Rule(rule);
	}

	public Collection<Rule> rules() {
		return store.rules.values().stream().map(Rule::new).toList();
	}

	public void deleteRule(Rule rule) {
		store.rules.remove(rule.rule.id);
	}

	/** Adds a copy of added to graph. */
	public void graphDisjointSum(Graph graph, Graph added) {
		store.disjointSum(graph.graph, added.graph);
	}

	/** Merges the concepts of the graph that name the same individual; returns how many were merged into another. */
	public int graphNormalize(Graph graph) {
		return store.normalize(graph.graph);
	}

	/** Applies the rules to the graph until nothing new is concluded, at most max times if max is above 0; returns the number of applications. */
	public int rulesClosure(Graph graph, ArrayList<Rule> rules, int max) {
		return store.closure(graph.graph, rules.stream().map(r -> r.rule).toList(), max);
	}
}
