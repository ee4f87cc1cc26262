/*
 * Runs jgraph's spring layout once over the whole graph. The new bounds are then applied only to
 * TallatecGraphCells that are not pinned, so pinned vertices and edges keep their places while
 * still taking part in the forces. Any component that is not a TallatecJGraph is ignored.
 */
package fr.prineno.rcr.tallatec2.ui.arrangement;

import fr.prineno.rcr.tallatec2.ui.edition.TallatecGraphCell;
import fr.prineno.rcr.tallatec2.ui.edition.TallatecJGraph;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Map;

import org.jgraph.graph.DefaultGraphModel;

import com.jgraph.layout.JGraphFacade;
import com.jgraph.layout.graph.JGraphSpringLayout;

/**
 * Arranges the whole graph at once with jgraph's spring layout; pinned vertices stay in place.
 */
public class SpringLayoutArrangement extends GraphArrangement {

	public SpringLayoutArrangement() {
		super("spring_layout");
	}

	@Override
	public void arrange(Component c) {
		if (!(c instanceof TallatecJGraph))
			return;
		TallatecJGraph jgraph = (TallatecJGraph) c;
		ArrayList<Object> cells = new ArrayList<Object>();
		// getAll returns every cell of the model; only the unpinned TallatecGraphCells are
		// collected as movable.
		for (Object cell : DefaultGraphModel.getAll(jgraph.getModel()))
			if (cell instanceof TallatecGraphCell && !isFixed((TallatecGraphCell) cell))
				cells.add(cell);
		// When no cell can move, the layout is not run at all.
		if (cells.isEmpty())
			return;
		// With null roots the facade spans the whole graph, so fixed vertices still pull on the
		// moving ones.
		JGraphFacade facade = new JGraphFacade(jgraph, null, true, true, false, true);
		new JGraphSpringLayout().run(facade);
		Map nested = facade.createNestedMap(true, true);
		if (nested == null)
			return;
		// Dropping the other keys discards the computed bounds of pinned vertices and edges before
		// the edit is applied.
		nested.keySet().retainAll(cells);
		jgraph.getGraphLayoutCache().edit(nested);
	}
}
