package fr.prineno.rcr.tallatec.editor;

import fr.prineno.rcr.tallatec.model.CGObject;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import com.jgraph.layout.JGraphFacade;
import com.jgraph.layout.graph.JGraphSpringLayout;

/**
 * A spring embedder run step by step on a TallatecJGraph: each step is one iteration of JGraph's
 * spring layout. Given vertices, only their cells move; without, every vertex of the graph moves.
 * Pinned vertices (PINNED property) never move.
 */
public class SpringLayout {

	protected TallatecJGraph jgraph;

	/** the objects whose cells move, or null for all */
	protected Vector moved;

	/** when the motion was stopped by the user */
	protected boolean stopped = false;

	public SpringLayout(TallatecJGraph jgraph) {
		this(jgraph, null);
	}

	public SpringLayout(TallatecJGraph jgraph, Vector<CGObject> moved) {
		this.jgraph = jgraph;
		this.moved = moved;
	}

	public TallatecJGraph getGraph() {
		return jgraph;
	}

	/** the graph changed: the motion may start again */
	public void graphChanged() {
		stopped = false;
	}

	public void stopMotion() {
		stopped = true;
	}

	public boolean shouldExecuteStep() {
		return !stopped && jgraph.getRoots().length > 0;
	}

	/** computes one step and returns the new bounds of the moved cells, to be applied on the graph */
	public Map executeGraphLayoutStep() {
		Object[] cells = jgraph.getRoots();
		if (moved != null) {
			Vector v = new Vector();
			for (Object cog : moved)
				if (jgraph.getGraphCell((CGObject) cog) != null)
					v.addElement(jgraph.getGraphCell((CGObject) cog));
			cells = v.toArray();
		}
		JGraphFacade facade = new JGraphFacade(jgraph, cells);
		new JGraphSpringLayout(1).run(facade);
		// the neighbours of the moved cells pull them but stay in place, and so do pinned vertices
		Map updates = facade.createNestedMap(true, false);
		if (updates == null) // no cell to move
			return new HashMap();
		updates.keySet().retainAll(Arrays.asList(cells));
		updates.keySet().removeIf(cell -> jgraph.getCGObject(cell) != null
				&& Boolean.TRUE.equals(jgraph.getCGObject(cell).getPropertyValue("PINNED")));
		return updates;
	}
}
