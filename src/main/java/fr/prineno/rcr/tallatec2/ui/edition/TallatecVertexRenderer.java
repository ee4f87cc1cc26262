package fr.prineno.rcr.tallatec2.ui.edition;

import fr.prineno.rcr.tallatec2.ui.edition.gobject.DisplayedVertex;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import org.jgraph.JGraph;
import org.jgraph.graph.CellView;
import org.jgraph.graph.VertexRenderer;

public class TallatecVertexRenderer extends VertexRenderer {

	/**
	 * Both rectangles are static and shared, and they are in vertex-local coordinates: a 7x7
	 * editor button at the top-left and the group handle 10 pixels below it. Changing them affects
	 * painting and hit tests of every vertex.
	 */
	public static Rectangle handle = new Rectangle(0, 10, 7, 7);

	public static Rectangle editorButton = new Rectangle(0, 0, 7, 7);

	/** Indicates if the CellView is a nested graph */
	protected boolean isGroup = false;

	/** The background color of the handle for nested GraphCell */
	protected Color handleColor = Color.white;

	/** the forground color of the graph for rendering the borders */
	protected Color graphForeground = Color.black;

	/**
	 * Returns the component used to paint the vertex. It updates
	 * <code>handleColor</code> and <code>graphForeground</code> of this instance
	 * to the supplied graph's colors and sets the <code>isGroup</code> flag to
	 * whether the displayed vertex is a nested graph.
	 */
	@Override
	public Component getRendererComponent(JGraph graph, CellView view, boolean sel, boolean focus, boolean preview) {

		// The renderer is reused across cells, so these fields are reset on every call before the
		// superclass prepares painting.
		handleColor = graph.getHandleColor();
		graphForeground = graph.getForeground();
		isGroup = ((TallatecGraphCell) view.getCell()).getDisplayedVertex().isNestedGraph();

		return super.getRendererComponent(graph, view, sel, focus, preview);
	}

	/**
	 * pt must be relative to the vertex's top-left, because editorButton is fixed at the origin.
	 * rectBounds is not used.
	 */
	public boolean isEditAsked(Point2D pt, Rectangle2D rectBounds) {
		return editorButton.contains(pt.getX(), pt.getY());
	}

	public boolean inHitRegion(Point2D pt) {
		return handle.contains(pt.getX(), pt.getY());
	}

	/**
	 * Paints the renderer, an editor button when selected and a handle for groups.
	 * The handle is a plus or minus symbol within a rectangle near the top-left
	 * corner, depending on if the view is a leaf or not. This implementation uses
	 * <code>super.paint</code> to paint the the actual renderer.
	 */
	@Override
	public void paint(Graphics g) {

		super.paint(g);

		if (selected) {
			g.setColor(handleColor);
			g.fill3DRect(editorButton.x, editorButton.y, editorButton.width, editorButton.height, true);
			g.setColor(graphForeground);
			g.drawRect(editorButton.x, editorButton.y, editorButton.width, editorButton.height);
		}

		if (isGroup) {
			g.setColor(handleColor);
			g.fill3DRect(handle.x, handle.y, handle.width, handle.height, true);
			g.setColor(graphForeground);
			g.drawRect(handle.x, handle.y, handle.width, handle.height);
			// The horizontal bar sits at mid-height; with height 7 that is 3 pixels down, which
			// gives a minus.
			g.drawLine(handle.x + 1, handle.y + handle.height / 2, handle.x + handle.width - 2,
					handle.y + handle.height / 2);
			// A vertical bar is added for a leaf view, which turns the minus into a plus.
			if (view.isLeaf()) {
				g.drawLine(handle.x + handle.width / 2, handle.y + 1, handle.x + handle.width / 2,
						handle.y + handle.height - 2);
			}
		}
	}
	
	 /**
     * Paints the decorations of the vertex: a red pin for pinned vertices, the
     * number of missing edges, an eye for always displayed vertices and a red
     * "not translated" label over vertices that are not translated.
     * 
     */
    protected void paintDecorations(Graphics2D g)
    {
        DisplayedVertex dobj = ((TallatecGraphCell) view.getCell()).getDisplayedVertex();

        int h = getHeight();
        int w = getWidth();

        if ((dobj).pinned()) {
            markPinnedVertex(g, h, w);
        }


        // The badge is 15 pixels wide and drawn at the right edge. Fewer than 10 missing edges
        // shifts it 5 pixels right: width 80 gives 65, or 70 for one digit.
        int p = w - 15;
        int nb_missing_edges = dobj.missingEdges();
        if (nb_missing_edges > 0) {
            if (nb_missing_edges < 10 && nb_missing_edges > 0) {
                p += 5;
            }
            g.setColor(Color.orange);
            g.fillRect(p, 0, 15, 10);
            g.setColor(Color.black);
            g.drawString("" + nb_missing_edges, p, 9);

        }
        // The eye uses the same position p, so it is painted over the missing-edges badge when
        // both apply.
        if ((dobj).alwaysDisplayed()) {
            g.setColor(Color.orange);

            g.fillRect(p, 0, 15, 10);
            g.setColor(Color.black);
            g.drawArc(p + 1, 1, 10, 6, 0, 180);
            g.drawArc(p + 1, 2, 10, 5, 180, 360);
            g.setColor(Color.darkGray);
            g.fillOval(p + 4, 2, 5, 5);
            g.setColor(Color.white);
            g.fillOval(p + 6, 4, 1, 2);

        }

        if (!(dobj).translated()) {
            markNotTranslatedVertex(g, h, w);
        }
    }

	private void markPinnedVertex(Graphics2D g, int h, int w) {
		g.setColor(Color.black);
		g.fillOval(1, 1, 8, 4);
		g.drawLine(6, 5, 9, 9);
		g.drawLine((3 * h + 9) / 4, h, (3 * (h - 7) + 9) / 4, h - 7);
		g.setColor(Color.red);
		g.fillOval(2, 2, 7, 3);
	}

	private void markNotTranslatedVertex(Graphics2D g, int h, int w) {
		g.setColor(Color.red);
		// A 12-pixel red band is centred vertically across the full width, and the text is drawn
		// on it.
		g.fillRect(0, h / 2 - 6, w, 12);
		g.setColor(Color.white);
		g.drawString("not translated", 1, h / 2 + 4);
	}

}
