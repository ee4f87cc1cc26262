package fr.prineno.rcr.tallatec2.ui.edition.gobject;

import fr.prineno.rcr.tallatec2.ui.edition.TallatecGraphCell;
import fr.prineno.rcr.tallatec2.ui.edition.TallatecVertexRenderer;

import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;

import javax.swing.border.Border;

import org.jgraph.graph.CellViewRenderer;
import org.jgraph.graph.EdgeView;
import org.jgraph.graph.VertexView;

/**
 * View of a vertex drawn as an ellipse around its label, with the decorations of its displayed
 * vertex. Edges end on the ellipse. Subclasses give the cell editor.
 */
public class OvalView extends VertexView {

	protected static final OvalRenderer renderer = new OvalRenderer();

	public OvalView(TallatecGraphCell cell) {
		super(cell);
	}

	@Override
	public CellViewRenderer getRenderer() {
		return renderer;
	}

	@Override
	public Point2D getPerimeterPoint(EdgeView edge, Point2D source, Point2D p) {
		Point2D point = BanVertex.BanView.getPerimeterPoint(getBounds(), source, p);
		return getAttributes().createPoint(point);
	}

	static class OvalRenderer extends TallatecVertexRenderer {

		/**
		 * The ellipse is wider than the label by its height, so that the label fits inside, with
		 * room for the grid, which rounds the size of a cell to the nearest step.
		 */
		@Override
		public Dimension getPreferredSize() {
			Dimension d = super.getPreferredSize();
			return new Dimension(d.width + d.height + 5, d.height + 11);
		}

		@Override
		public void paint(Graphics g) {
			Dimension d = getSize();
			Graphics2D g2 = (Graphics2D) g;
			Border border = getBorder();
			boolean opaque = isOpaque();
			setBorder(null);
			setOpaque(false);
			if (opaque) {
				if (gradientColor != null)
					g2.setPaint(new GradientPaint(0, 0, getBackground(), d.width, d.height, gradientColor, true));
				else
					g2.setColor(getBackground());
				g2.fillOval(0, 0, d.width - 1, d.height - 1);
			}
			super.paint(g);
			g.setColor(bordercolor != null ? bordercolor : getForeground());
			g.drawOval(0, 0, d.width - 1, d.height - 1);
			setBorder(border);
			setOpaque(opaque);
			paintDecorations(g2);
		}
	}
}
