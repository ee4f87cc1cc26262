package fr.prineno.rcr.tallatec2.ui.edition;

import java.util.List;

import org.jgraph.graph.DefaultEdge;
import org.jgraph.graph.EdgeView;
import org.jgraph.graph.GraphLayoutCache;

/**
 * Routing of the edges of the editions: an edge from a vertex to itself is drawn as a loop, any
 * other edge as a straight line between its ends.
 */
public class TallatecEdgeRouting extends DefaultEdge.LoopRouting {

	private static final TallatecEdgeRouting instance = new TallatecEdgeRouting();

	public static TallatecEdgeRouting instance() {
		return instance;
	}

	@Override
	protected List routeEdge(GraphLayoutCache cache, EdgeView edge) {
		return null;
	}
}
