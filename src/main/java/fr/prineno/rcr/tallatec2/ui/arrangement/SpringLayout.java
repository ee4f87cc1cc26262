package fr.prineno.rcr.tallatec2.ui.arrangement;

import fr.prineno.rcr.tallatec2.ui.edition.TallatecGraphCell;
import fr.prineno.rcr.tallatec2.ui.edition.TallatecJGraph;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.DisplayedVertex;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import com.jgraph.layout.JGraphFacade;
import com.jgraph.layout.graph.JGraphSpringLayout;

/**
 * A spring embedder run step by step on the graph of an edition (SpringLayoutManager runs it):
 * each step is one iteration of jgraph's spring layout. Only the given vertices move, pulled by
 * all the others; pinned vertices stay in place.
 */
public class SpringLayout {

	protected TallatecJGraph jgraph;

	/** the vertices that move */
	protected List<DisplayedVertex> moved;

	/** when the motion was stopped */
	protected boolean stopped = false;

	public SpringLayout(Component c, ArrayList<DisplayedVertex> moved) {
		this.jgraph = (TallatecJGraph) c;
		this.moved = new ArrayList<DisplayedVertex>(moved);
	}

	public TallatecJGraph getGraph() {
		return jgraph;
	}

	/** the graph changed: the motion may start again */
	public void graphContentsChanged() {
		stopped = false;
	}

	public void notifyGraphLayoutUpdated() {
		stopped = false;
	}

	public void stopMotion() {
		stopped = true;
	}

	public boolean shouldExecuteStep() {
		return !stopped && !moved.isEmpty();
	}

	/**
	 * One step: the new bounds of the moved cells, to be applied on the graph.
	 * 
	 * @param large
	 *            the first steps of a run move the vertices further
	 */
	public Hashtable executeGraphLayoutStep(boolean large) {
		ArrayList<Object> cells = new ArrayList<Object>();
		for (DisplayedVertex vertex : moved) {
			TallatecGraphCell cell = jgraph.getGraphCell(vertex);
			if (cell != null && !vertex.pinned())
				cells.add(cell);
		}
		JGraphFacade facade = new JGraphFacade(jgraph, cells.toArray(), true, true, false, true);
		JGraphSpringLayout layout = new JGraphSpringLayout(1);
		if (!large)
			layout.setSpringForce(layout.getSpringForce() / 4);
		layout.run(facade);
		Map nested = facade.createNestedMap(true, false);
		if (nested == null)
			return new Hashtable();
		nested.keySet().retainAll(cells);
		return new Hashtable(nested);
	}

	/** the added vertices do not move: nothing to do */
	public void elementsAdded(Object[] cells) {
	}

	/** the removed vertices move no more */
	public void elementsRemoved(Object[] cells) {
		List<Object> removed = Arrays.asList(cells);
		for (Iterator<DisplayedVertex> it = moved.iterator(); it.hasNext();) {
			DisplayedVertex vertex = it.next();
			for (Object cell : removed)
				if (cell instanceof TallatecGraphCell && ((TallatecGraphCell) cell).getDisplayedVertex() == vertex)
					it.remove();
		}
	}
}
