/* Stand-in for an edge of a graph of the native Cogitant binding (see Environment); not the real product. */
package cogitant.base;

public class GraphEdge {
	private final GraphObject end;
	private final int label;

	GraphEdge(GraphObject end, int label) {
		this.end = end;
		this.label = label;
	}

	/** The vertex at the other end. */
	public GraphObject end() {
		return end;
	}

	/** The position of the concept among the relation's arguments, from 1. */
	public int label() {
		return label;
	}
}
