package fr.prineno.rcr.tallatec2.ui.edition.gobject;

import fr.prineno.rcr.tallatec2.ui.edition.TallatecGraphCell;
import fr.prineno.rcr.tallatec2.ui.edition.TallatecVertexRenderer;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;

import org.jgraph.graph.CellViewRenderer;
import org.jgraph.graph.VertexView;

/**
 * View of a vertex drawn as a rectangle, with the decorations of its displayed vertex (pin,
 * missing edges, always displayed, not translated). Subclasses give the cell editor.
 */
public class RectangleView extends VertexView {

	protected static final RectangleRenderer renderer = new RectangleRenderer();

	public RectangleView(TallatecGraphCell cell) {
		super(cell);
	}

	@Override
	public CellViewRenderer getRenderer() {
		return renderer;
	}

	static class RectangleRenderer extends TallatecVertexRenderer {

		/**
		 * Room for the grid, which rounds the size of a cell to the nearest step.
		 */
		@Override
		public Dimension getPreferredSize() {
			Dimension d = super.getPreferredSize();
			return new Dimension(d.width + 5, d.height + 5);
		}

		@Override
		public void paint(Graphics g) {
			super.paint(g);
			paintDecorations((Graphics2D) g);
		}
	}
}
