/* Stand-in for a projection of the native Cogitant binding (see Environment); not the real product. */
package cogitant.base;

import java.util.Map;

public class Projection {
	private final Graph query;
	private final Graph graph;
	/** Query internal ids to graph internal ids. */
	private final Map<Integer, Integer> image;

	Projection(Graph query, Graph graph, Map<Integer, Integer> image) {
		this.query = query;
		this.graph = graph;
		this.image = image;
	}

	/** The image of a vertex of the query, or null. */
	public GraphObject imageOf(GraphObject object) {
		return object == null ? null : graph.object(image.get(object.vertex.id));
	}

	/** A vertex of the query whose image is that vertex of the graph, or null. */
	public GraphObject antecedentOf(GraphObject object) {
		for (Map.Entry<Integer, Integer> e : image.entrySet()) {
			if (e.getValue() == object.vertex.id) return query.object(e.getKey());
		}
		return null;
	}
}
