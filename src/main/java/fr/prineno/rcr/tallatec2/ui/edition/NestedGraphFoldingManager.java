/*
 * Folds or unfolds a nested graph when a left click hits its handle: every cell under the click is
 * visited, the handle shape is tested against the click point made relative to each nested-graph
 * view's bounds, and a leaf view is expanded while any other is collapsed.
 */
package fr.prineno.rcr.tallatec2.ui.edition;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import org.jgraph.JGraph;
import org.jgraph.graph.CellView;

/**
 * A click on the handle of a nested graph (TallatecVertexRenderer.handle) folds it, or unfolds it
 * when it is folded.
 */
public class NestedGraphFoldingManager extends MouseAdapter {

	@Override
	public void mouseClicked(MouseEvent e) {
		if (!(e.getSource() instanceof JGraph) || e.getButton() != MouseEvent.BUTTON1)
			return;
		JGraph graph = (JGraph) e.getSource();
		Point2D p = graph.fromScreen(new Point2D.Double(e.getX(), e.getY()));
		// getNextCellForLocation cycles back to the first cell, so the loop ends on null or on
		// meeting first again; cells held inside others are checked too.
		Object first = graph.getNextCellForLocation(null, e.getX(), e.getY());
		Object cell = first;
		while (cell != null) {
			if (cell instanceof TallatecGraphCell && ((TallatecGraphCell) cell).getDisplayedVertex().isNestedGraph()) {
				CellView view = graph.getGraphLayoutCache().getMapping(cell, false);
				Rectangle2D b = view != null ? view.getBounds() : null;
				if (b != null && TallatecVertexRenderer.handle.contains(p.getX() - b.getX(), p.getY() - b.getY())) {
					if (view.isLeaf())
						graph.getGraphLayoutCache().expand(new Object[] { cell });
					else
						graph.getGraphLayoutCache().collapse(new Object[] { cell });
					e.consume();
					return;
				}
			}
			cell = graph.getNextCellForLocation(cell, e.getX(), e.getY());
			if (cell == first)
				break;
		}
	}
}
