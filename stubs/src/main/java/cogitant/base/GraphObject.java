/* Stand-in for a vertex of a graph of the native Cogitant binding (see Environment); not the real product. */
package cogitant.base;

import cogitant.server.CGStore;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class GraphObject {
	public enum Type { CONCEPT, RELATION }

	public enum ReferentType { GENERIC, INDIVIDUAL }

	private final Graph graph;
	final CGStore.Vertex vertex;

	GraphObject(Graph graph, CGStore.Vertex vertex) {
		this.graph = graph;
		this.vertex = vertex;
	}

	public Type objectType() {
		return vertex.relation ? Type.RELATION : Type.CONCEPT;
	}

	/** The id of the vertex in the CoGXML it was loaded from; null for a vertex that a rule added. */
	public String identifier() {
		return vertex.identifier;
	}

	/** The types of a concept (one, or several for a conjunctive type). */
	public Collection<SupportObject> conjunctiveType() {
		return vertex.types.stream().map(this::supportObject).toList();
	}

	/** The type of a relation. */
	public SupportObject type() {
		return vertex.types.isEmpty() ? null : supportObject(vertex.types.iterator().next());
	}

	public ReferentType referentType() {
		return vertex.marker == null ? ReferentType.GENERIC : ReferentType.INDIVIDUAL;
	}

	public SupportObject individual() {
		return vertex.marker == null ? null : supportObject(vertex.marker);
	}

	/** The edges to the arguments of a relation, or to the relations of a concept. */
	public Collection<GraphEdge> neighbourhood() {
		List<GraphEdge> edges = new ArrayList<>();
		for (CGStore.Vertex r : vertex.relation ? List.of(vertex) : graph.graph.relations()) {
			for (List<String> arg : r.args) {
				int label = Integer.parseInt(arg.get(0));
				if (vertex.relation) edges.add(new GraphEdge(graph.object(Integer.valueOf(arg.get(1))), label));
				else if (arg.get(1).equals(String.valueOf(vertex.id))) edges.add(new GraphEdge(graph.object(r.id), label));
			}
		}
		return edges;
	}

	public String typeAsString() {
		return String.join(", ", vertex.types.stream().map(graph.store::label).toList());
	}

	public String referentAsString() {
		return vertex.marker == null ? "*" : graph.store.label(vertex.marker);
	}

	private SupportObject supportObject(String id) {
		return new SupportObject(id, graph.store.label(id));
	}

	@Override
	public String toString() {
		return graph.name() + "/" + vertex.id;
	}
}
