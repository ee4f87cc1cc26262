package fr.prineno.rcr.tallatec2.ui.arrangement;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

import org.jgraph.JGraph;

import com.jgraph.layout.JGraphFacade;
import com.jgraph.layout.JGraphLayout;

/**
 * A layout algorithm of the arrangements, run on a JGraph through jgraph's layouts
 * (com.jgraph.layout).
 */
public abstract class JGraphLayoutAlgorithm {

	/**
	 * The jgraph layout that computes the places.
	 */
	protected abstract JGraphLayout createLayout();

	/**
	 * Runs the algorithm on the graph: every top level vertex counts, unconnected ones too, only
	 * the given cells move. The result is moved to the origin, so that no vertex lies at a
	 * negative place.
	 */
	public static void applyLayout(JGraph graph, JGraphLayoutAlgorithm algorithm, Object[] cells, Object[] arguments) {
		JGraphFacade facade = new JGraphFacade(graph, null, true, true, false, true);
		algorithm.createLayout().run(facade);
		Map nested = facade.createNestedMap(true, true);
		if (nested == null)
			return;
		nested.keySet().retainAll(new HashSet<Object>(Arrays.asList(cells)));
		graph.getGraphLayoutCache().edit(nested);
	}
}
