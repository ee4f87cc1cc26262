/* Stand-in for a graph of the native Cogitant binding (see Environment); not the real product. */
package cogitant.base;

import cogitant.server.CGStore;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class Graph {
	final CGStore store;
	/** Internal id in the store. */
	final int id;
	final CGStore.Graph graph;
	/** One GraphObject a vertex, so that they compare and print alike wherever they are found. */
	private final Map<CGStore.Vertex, GraphObject> objects = new HashMap<>();

	Graph(CGStore store, int id) {
		this.store = store;
		this.id = id;
		this.graph = store.graph(id);
	}

	public String name() {
		return graph.name;
	}

	public int size() {
		return graph.vertices.size();
	}

	/** The concepts, then the relations. */
	public Collection<GraphObject> nodes() {
		Collection<GraphObject> nodes = new ArrayList<>();
		for (CGStore.Vertex v : graph.concepts()) nodes.add(object(v.id));
		for (CGStore.Vertex v : graph.relations()) nodes.add(object(v.id));
		return nodes;
	}

	public GraphObject findByIdentifier(String identifier) {
		for (CGStore.Vertex v : graph.vertices.values()) {
			if (v.identifier != null && v.identifier.equals(identifier)) return object(v.id);
		}
		return null;
	}

	GraphObject object(Integer vertex) {
		CGStore.Vertex v = vertex == null ? null : graph.vertices.get(vertex);
		return v == null ? null : objects.computeIfAbsent(v, k -> new GraphObject(this, k));
	}

	@Override
	public String toString() {
		return name();
	}
}
