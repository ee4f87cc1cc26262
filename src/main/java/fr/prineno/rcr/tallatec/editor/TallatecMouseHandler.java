package fr.prineno.rcr.tallatec.editor;

import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.CGObjectConnection;
import fr.prineno.rcr.tallatec.model.HierarchyProperty;
import fr.prineno.rcr.tallatec.model.SignatureProperty;
import fr.prineno.rcr.tallatec.model.StringProperty;
import fr.prineno.rcr.tallatec.model.TypeProperty;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Vector;

import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.jgraph.graph.BasicMarqueeHandler;
import org.jgraph.graph.GraphConstants;
import org.jgraph.graph.Port;
import org.jgraph.graph.PortView;

/**
 * Draws new connections between ports and drags the document split bar. It also cycles a
 * connection's order number on double-click and shows the popup on a right-click release.
 */
public class TallatecMouseHandler extends BasicMarqueeHandler {

	/** the graph */
	TallatecJGraph graph;

	/** coordinate of start port edge selection */
	protected Point2D start;

	/** coordinate of end port edge selection */
	protected Point2D current;

	/** for the mouse selection */
	protected PortView port;

	/** store the first selected port */
	protected PortView firstPort;

	/** for documentSplit handling */
	protected boolean barDragged = false;

	/** for documentSplit handling */
	protected int previousOrient;

	public TallatecMouseHandler(TallatecJGraph g) {
		graph = g;
	}

	/**
	 * Returning true makes this handler take the gesture instead of default selection. Shift
	 * always leaves it to the default handling.
	 */
	public boolean isForceMarqueeEvent(MouseEvent e) {
		if (e.isShiftDown())
			return false;
		if (SwingUtilities.isRightMouseButton(e) || e.isPopupTrigger())
		{
			return true;
		}
		// to change the arrow-head of the connection
		if (e.getClickCount() == 2){
			Object cell = graph.getFirstCellForLocation(e.getX(), e.getY());
			if (cell instanceof TallatecEdgeGraphCell) {  //it is a connection
				cell = graph.getFirstCellForLocation(e.getX(), e.getY());

				// find the cell to modify
				if( cell instanceof TallatecEdgeGraphCell) {
					CGObjectConnection cnx = ((TallatecEdgeGraphCell)cell).cnx;
					if (cnx != null){
						String label = (String) cnx.getPropertyValue("NUMORDER");
						if (label == null)
							return false;
						// An unparsable label such as "num order ?" leaves numorder at -1, which
						// later selects the first candidate.
						int numorder = -1;
						try{
							numorder = Integer.parseInt(label);
						}catch (Exception ee){};
						CGObject c, r;
						// nature 1: the source is the concept
						if (cnx.getSource().getNature() == 1){
							c = cnx.getSource();
							r = cnx.getTarget();
						}
						else{
							r = cnx.getSource();
							c = cnx.getTarget();
						}
						if (r == null || c == null)
							return false;

						// here we have c and r

						// find the order of the connection
						HierarchyProperty hprop_ct = (HierarchyProperty) graph.getEditor().getVocabulary().
						getProperty("CONCEPT_TYPE_HIERARCHY");
						HierarchyProperty hprop_rt = (HierarchyProperty) graph.getEditor().getVocabulary().
						getProperty("RELATION_TYPE_HIERARCHY");

						TypeProperty rtprop = (TypeProperty) r.getProperty("type");
						TypeProperty ctprop = (TypeProperty) c.getProperty("type");

						CGObject rt = null;  // relation type
						if (	hprop_rt.isConjunctive()) { 
							System.err.println("conjuntive relation type not implemented");
						}
						else if (rtprop != null && rtprop.getTypes().size() > 0)
							rt = hprop_rt.searchById(((CGObject) (rtprop.getTypes().get(0))).getId());
						if ( rt == null )
							return false;
						// can we find the concept signature of the relation type ?
						if (ctprop == null || ctprop.getTypes().size()<1)
							return false;

						SignatureProperty sprop = (SignatureProperty) rt.getProperty("signature");

						Vector signature = (Vector) sprop.getValue();

						Vector pretenders = new Vector();
						// Positions are 1-based. For example, a signature (A, B) with a concept
						// type that is a kind of both gives the candidates "1" and "2".
						for (int i = 0; i < signature.size(); i++) {
							CGObject parameter = (CGObject) signature.elementAt(i);
							TypeProperty parameterType = new TypeProperty(parameter);
							if (hprop_ct.isKindOf(ctprop, parameterType)) {
								pretenders.addElement( i + 1 + "");
							}
						}
						// now that we have all pretenders, what to do with
						// them : 	if none -> ?
						//			if one -> use it
						//			if several -> if not used take the first
						//						  if used take the next one (if any)
						if (pretenders.size() == 0){
							cnx.addProperty(new StringProperty("DISPLAY_TEXT", "num order ?", "displayed text"));
							cnx.addProperty(new StringProperty("NUMORDER", "num order ?", "num order"));
							Vector to_refresh = new Vector();
							to_refresh.add(cnx);
							graph.refresh(to_refresh);
							return false;
						}
						if (pretenders.size() == 1 ||
								(pretenders.size() > 1 && numorder <1)){
							cnx.addProperty(new StringProperty("DISPLAY_TEXT", pretenders.elementAt(0) + "", "displayed text"));
							cnx.addProperty(new StringProperty("NUMORDER", pretenders.elementAt(0) + "", "num order"));
							Vector to_refresh = new Vector();
							to_refresh.add(cnx);
							graph.refresh(to_refresh);
							return false;
						}
						String new_num_order = "";
						// Takes the first candidate above the current number and wraps to the
						// first one if there is none. With candidates 1 and 3, current 1 gives 3
						// and current 3 gives 1.
						for (int j = 0; j < pretenders.size(); j++) {
							int num_pretender = -1;
							try{
								num_pretender = Integer.parseInt((String) pretenders.elementAt(j));
							}catch (Exception ee){};
							if (num_pretender > numorder) {
								new_num_order = num_pretender + "";
								break;
							}
						}

						if (new_num_order.length() == 0){
							new_num_order = (String) pretenders.elementAt(0);
						}

						// here we have the value of the new order
						cnx.addProperty(new StringProperty("DISPLAY_TEXT", new_num_order, "displayed text"));
						cnx.addProperty(new StringProperty("NUMORDER", new_num_order, "num order"));
						Vector to_refresh = new Vector();
						to_refresh.add(cnx);
						graph.refresh(to_refresh);
					}
				}

			}
		}

		// Find Port under Mouse
		port = getSourcePortAt(e.getPoint());
		if (port != null && graph.isPortsVisible())
			return true;					
		return super.isForceMarqueeEvent(e);
	}

	/**
	 * the following code manage edition of a connection between cells
	 */

	public void mousePressed(MouseEvent e) {

		if (port != null && graph.isPortsVisible()) {
			start = graph.toScreen(port.getLocation(null));
			firstPort = port;
		} else if (graph.splitOn() && mouseInSplitBar(e)) {
			// Until mouse released, this is handled as a background-
			// drag, with control over the set orientation.

			// If in split bar, compute previous location and orientation.
			// Store the current cursor, and disable any prohibitive cursor.

			start = graph.snap(e.getPoint());
			current = graph.snap(graph.fromScreen(e.getPoint()));
			barDragged = true;
			previousCursor = graph.getCursor();
			previousOrient = graph.getSplitOrientation();
			graph.setCursor(new Cursor(Cursor.MOVE_CURSOR));
		} else
			super.mousePressed(e);
	}

	public void mouseDragged(MouseEvent e) {
		// If Mouse inside Graph-Area
		if (start != null) {

			Graphics g = graph.getGraphics();

			// this is to handle the document split
			if (barDragged) {

				// Erase previously drawn line.
				if (current != null){
					graph.paintSplitLine(
							graph.getBackground(), // to erase
							graph.getForeground(),
							g,
							previousOrient,
							(previousOrient == SwingConstants.HORIZONTAL) ? (int) current.getY() : (int) current.getX(),
									2);
				}


				// Update location to current point.
				current = graph.fromScreen(e.getPoint());

				int orient = proposeOrientation(e);

				// If necessary, update orientation and redefine start point.
				if (orient != previousOrient) {

					previousOrient = orient;
					start = graph.snap(e.getPoint());

				}

				// Redraw xor line.
				graph.paintSplitLine(graph.getForeground(), graph.getBackground(), g, orient,
						(orient == SwingConstants.HORIZONTAL) ? (int) current.getY() : (int) current.getX(), 2);

			} else {

				PortView newPort = getTargetPortAt(e.getPoint());
				// A port that refuses the connection is treated as no port. The first port itself
				// is still allowed.
				if (newPort != null && newPort != firstPort && !graph.acceptsConnection(firstPort, newPort))
					newPort = null;
				// Do not flicker (repaint only on real changes)
				if (newPort == null || newPort != port) {

					// Xor-Paint the old connector
					paintConnector(Color.black, graph.getBackground(), g);

					port = newPort;

					// If Valid, Set End Point (Snap to Port Center)
					if (port != null)
						current = graph.toScreen(port.getLocation(null));
					else
						current = graph.snap(e.getPoint());

					// Xor-Paint the new connector
					paintConnector(graph.getBackground(), Color.black, g);

				}

			}
			g.dispose();

		}

		super.mouseDragged(e);

	}
	/**
	 * Return the <code>Port</code> under <code>p</code>
	 * in the graph that is used as a source port for a
	 * new edge.
	 */
	public PortView getSourcePortAt(Point2D point) {
		// Disable jumping
		graph.setJumpToDefaultPort(false);
		// Jumping to the default port is disabled only for this lookup. The finally block restores
		// it even if the lookup throws.
		PortView result;
		try {
			result = graph.getPortViewAt(point.getX(), point.getY());
		} finally {
			graph.setJumpToDefaultPort(true);
		} 
		return result;
	}

	/**
	 * Return the Port under the point that is used as the target of the edge.
	 */
	protected PortView getTargetPortAt(Point2D point) {
		// Find the Port View in Model Coordinates and Remember
		PortView portView = graph.getPortViewAt(point.getX(), point.getY());
		// Falls back to getPortForLocation when no port view lies exactly under the point.
		if (portView == null)
			portView = (PortView) graph.getPortForLocation(point.getX(),point.getY());
		return portView;
	}

	/**
	 * Propose an orientation value based on how far the split rectangle
	 * has been stretched from the start point. This should not be interpreted
	 * as a geometrically accurate quantification. In this implementation, the
	 * stretch value is used atomically, but it is possible to weight or
	 * otherwise manipulate either the stretch values or the preference
	 * indicated by the previousOrient, or both.
	 */
	protected int proposeOrientation(MouseEvent e) {

		// The orientation flips only after a drag of more than 20 pixels mostly along the current
		// orientation. From HORIZONTAL, dx 30 and dy 10 gives VERTICAL, while dx 15 keeps
		// HORIZONTAL.
		int orient = previousOrient;
		int deltaX = Math.abs(e.getX() - (int) start.getX());
		int deltaY = Math.abs(e.getY() - (int) start.getY());

		if (deltaX > (deltaY) && orient == SwingConstants.HORIZONTAL && deltaX > 20)
			return SwingConstants.VERTICAL;
		else if (deltaY > (deltaX) && orient == SwingConstants.VERTICAL && deltaY > 20)
			return SwingConstants.HORIZONTAL;

		return orient;
	}


	/** Determines port under mouse pointer and repaints connector accordingly.  */
	public void mouseReleased(MouseEvent e)
	{
		if (graph.splitOn() && barDragged) {

			// Methods are called directly on instance versus fireEvent
			// batching to permit additional adjustments after user has
			// released the split bar for perfect placement.

			// Establish the split orientation and coordinate for this graph.

			int orientation = previousOrient;

			// The split coordinate is taken from the snapped model point: y for a horizontal
			// split, x for a vertical one.
			Point2D p = graph.snap(graph.fromScreen(e.getPoint()));

			int coord;

			if (orientation == SwingConstants.HORIZONTAL) {

				coord = (int) p.getY();

			} else {

				coord = (int) p.getX();

			}

			// Set split coordinate and orientation.
			graph.setSplitCoord(coord);
			graph.setSplitOrientation(orientation);
			graph.updateSplitVertices();

		}

		// A connection is made only if the press began on a port and the release ended on a
		// different one.
		if (e != null && port != null && firstPort != null
				&& firstPort != port) {
			graph.connect((Port) (firstPort).getCell(), (Port) port.getCell());
		}
		else {
			graph.updateSplitVertices();
			graph.repaint();
		}

		// The gesture state is reset before the super call and the popup, so the next press starts
		// clean.
		port = null;
		firstPort = null;
		current = null;
		start = null;
		barDragged = false;
		super.mouseReleased(e);

		if (e != null && (SwingUtilities.isRightMouseButton(e) || e.isPopupTrigger()))
		{
			// Get Cell under Mousepointer
			Object cell = graph.getLastCellForLocation(e.getX(), e.getY());
			Object ngcell = graph.getLastNestedGraphCellForLocation(e.getX(), e.getY());
			Object edgecell = graph.getLastEdgeForLocation(e.getX(), e.getY());

			// Show Popup Menu
			graph.getUI().setInsertionLocation(new Point(e.getPoint()));
			JPopupMenu menu = graph.createPopupMenu(e.getPoint(), edgecell, ngcell, cell); 
			if (menu != null) {
				menu.show(graph, e.getX(), e.getY());
			}
		}
	}
	
	/**
	 * Gesture for dragging the split bar. This implementation requires that
	 * the cursor be no more than 2 points away from the graph's split
	 * coordinate, depending on the split orientation.
	 */
	protected boolean mouseInSplitBar(MouseEvent e) {
		Point2D p = graph.fromScreen(e.getPoint());
		// The cursor must be within 2 units of the split coordinate along the axis set by the
		// orientation.
		if ((graph.getSplitOrientation() == SwingConstants.HORIZONTAL && // Sufficiently far
				Math.abs(p.getY() - graph.getSplitCoord()) <= 2)
				|| (graph.getSplitOrientation() == SwingConstants.VERTICAL
						&& // Sufficiently far
						Math.abs(p.getX() - graph.getSplitCoord()) <= 2))
			return true;
		return false;
	}

	/**
	 * If over a port, sets cursor to HAND_CURSOR; if over the split bar,
	 * sets cursor to MOVE_CURSOR; otherwise, calls super method.
	 */
	public void mouseMoved(MouseEvent e)
	{
		if (e != null && getSourcePortAt(e.getPoint()) != null
				&& graph.isPortsVisible())
		{
			graph.setCursor(new Cursor(Cursor.HAND_CURSOR));
			e.consume();
		} 
		else if (e != null
				&& graph.splitOn() && mouseInSplitBar(e)) {
			graph.setCursor(new Cursor(Cursor.MOVE_CURSOR));
			e.consume();
		}
		else
			super.mouseMoved(e);
	}

	/**
	 * Use the current Graphics for drawing the Connector.
	 */
	protected void paintConnector(Color fg, Color bg, Graphics g) {
		g.setColor(fg);
		// In XOR mode, drawing the same line twice restores the background. This is how
		// mouseDragged erases the previous connector.
		g.setXORMode(bg);

		// If First Port Exists (Possibly Floating)
		paintPort(g);
		if (firstPort != null && start != null && current != null)

			// Add Line Segment
			g.drawLine((int) start.getX(), (int) start.getY(), (int) current.getX(), (int) current.getY());

	}

	/**
	 * Use the Current Graphics for Drawing the Hilighted Port.
	 */
	protected void paintPort(Graphics g) {
		// If Port Found
		if (port != null)
		{
			// A port without an offset is highlighted over its parent's bounds. The rectangle
			// grows by 3 pixels on each side.
			boolean o = (GraphConstants.getOffset(port.getAttributes()) != null);
			// Use Parent's Bounds
			Rectangle2D r = (!o) ? port.getParentView().getBounds() : port.getBounds();
			r = graph.toScreen((Rectangle2D) r.clone());
			r.setFrame(r.getX() - 3, r.getY() - 3, r.getWidth() + 6, r.getHeight() + 6);
			graph.getUI().paintCell(g, port, r, true);
		}
	}



}
