/*
 * Starts in-place editing when a left click lands on the editor button of an already selected
 * Tallatec vertex cell in an editable JGraph, then consumes the click.
 */
package fr.prineno.rcr.tallatec2.ui.edition;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import org.jgraph.JGraph;

/**
 * A click on the editor button of a selected vertex (TallatecVertexRenderer.editorButton) opens
 * the editor of its cell.
 */
public class EditInPlaceManager extends MouseAdapter {

	@Override
	public void mouseClicked(MouseEvent e) {
		if (!(e.getSource() instanceof JGraph) || e.getButton() != MouseEvent.BUTTON1)
			return;
		JGraph graph = (JGraph) e.getSource();
		Object cell = graph.getFirstCellForLocation(e.getX(), e.getY());
		if (!(cell instanceof TallatecGraphCell) || !graph.isCellSelected(cell) || !graph.isEditable())
			return;
		Rectangle2D b = graph.getCellBounds(cell);
		// fromScreen removes the zoom so the point matches getCellBounds; at scale 2, a click at
		// (100, 60) becomes (50, 30), then is made relative to the cell's corner.
		Point2D p = graph.fromScreen(new Point2D.Double(e.getX(), e.getY()));
		if (b != null && TallatecVertexRenderer.editorButton.contains(p.getX() - b.getX(), p.getY() - b.getY())) {
			graph.startEditingAtCell(cell);
			e.consume();
		}
	}
}
