package fr.prineno.rcr.tallatec2.ui.edition;

import fr.prineno.rcr.tallatec2.kernel.model.Concept;
import fr.prineno.rcr.tallatec2.kernel.model.Relation;
import fr.prineno.rcr.tallatec2.ui.edition.factory.IGObjectFactory;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.ConceptVertex;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.DisplayedCREdge;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.DisplayedEdge;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.DisplayedObject;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.DisplayedVertex;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.RelationVertex;
import fr.prineno.rcr.tallatec2.ui.project.ITallatecProject;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import javax.swing.JPopupMenu;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

import org.jgraph.graph.BasicMarqueeHandler;
import org.jgraph.graph.GraphConstants;
import org.jgraph.graph.Port;
import org.jgraph.graph.PortView;

/**
 * This the handler of the mouse :
 * 
 * - for the main JGraph :
 * 
 * It has been inherited in order to add specific edges with arities.
 * 
 */
public class TallatecMouseHandler extends BasicMarqueeHandler
{

    // Holds the Graph
    TallatecJGraph graph;

    // Holds the start and the current point
    protected Point2D start, current;

    // Holds the first and the current port
    protected PortView port, firstPort;

    // True while the split bar is being dragged
    protected boolean barDragged = false;

    // Storage for the split orientation
    protected int previousOrient;

    // we care of the project
    protected ITallatecProject project;

    /**
     * Constructor
     * 
     * @param prj
     *            the project.
     * @param graph
     *            the graph.
     */
    public TallatecMouseHandler(ITallatecProject prj, TallatecJGraph graph)
    {
        // The handler keeps the project to read the vocabulary, which gives relation signatures
        // and the concept type hierarchy used for linking numbers.
        this.graph = graph;
        project = prj;
    }

    /**
     * Returns true if the event is a marquee selection or toggle selection or the source of a
     * connect operation. This implementation returns false if <code>e.isShiftDown</code>, true for
     * a right click or popup trigger, and true if a port is found under the mouse while ports are
     * visible.
     * 
     * @param e
     *            event identifying marquee selection
     * 
     *            The overidden method is customized for computing and affecting Linking numerotation.
     */
    @Override
    public boolean isForceMarqueeEvent(MouseEvent e)
    {
        // Shift-clicks are handed back at once, so they never cycle a linking number and never
        // look up a port; the cached port keeps its previous value.
        if (e.isShiftDown()) return false;

        // A right click or popup trigger is forced to this handler so that mouseReleased gets it
        // and opens the context menu. It returns before the port lookup below.
        if (SwingUtilities.isRightMouseButton(e) || e.isPopupTrigger()) return true;

        // a double click on an edge cycles through its possible linking numbers
        if (e.getClickCount() == 2 && graph.getLastEdgeForLocation(e.getX(), e.getY()) != null) {
            Object cell = graph.getLastEdgeForLocation(e.getX(), e.getY());

            if (cell instanceof TallatecEdgeGraphCell) {
                DisplayedEdge cnx = ((TallatecEdgeGraphCell) cell).getEdge();

                if (cnx != null && cnx instanceof DisplayedCREdge) {
                    DisplayedCREdge crEdge = (DisplayedCREdge) cnx;
                    // A linking number below 1 means none is set yet; this class writes -1 for
                    // that state.
                    int numorder = crEdge.getNumorder();
                    ConceptVertex cVertex;
                    cVertex = crEdge.getConceptVertex();
                    RelationVertex rVertex;
                    rVertex = crEdge.getRelationVertex();
                    if (rVertex == null || cVertex == null) {// an end of the edge is missing
                        return false;
                    }

                    Relation r = rVertex.getRelation();
                    String[] rtypes = r.getType();
                    if (rtypes.length != 1 || !project.getVocabulary().relationTypeIdExist(rtypes[0])) return false;

                    Concept c = cVertex.getConcept();
                    String[] ctypes = c.getType();
                    // A concept with no type cannot match any position of the signature, so the
                    // edge is left as it is.
                    if (ctypes.length == 0) return false;

                    // the signature is a list of positional type sets (conjunction).
                    List<String[]> signature = project.getVocabulary().getConjunctiveSignature(rtypes[0]);
                    // pretenders holds 1-based signature positions in increasing order, because i
                    // runs upward. For example, three positions where the concept fits the first
                    // and third give [1, 3].
                    ArrayList<Integer> pretenders = new ArrayList<>();

                    // we obtain the possible labels according to the concept types
                    for (int i = 0; i < signature.size(); i++) {
                        if (project.getVocabulary().getConceptTypeHierarchy().isKindOf(ctypes, signature.get(i))) {
                            pretenders.add(Integer.valueOf(i + 1));
                        }
                    }

                    // means no choice proposed
                    if (pretenders.size() == 0) {
                        // No position fits the concept, so the number is reset to -1. Every change
                        // of a linking number in this class is followed by the same updatedCnx
                        // then refresh pair.
                        crEdge.setNumorder(-1);
                        graph.getEdition().updatedCnx(cnx);
                        graph.getEdition().refresh(cnx);
                        return false;
                    }

                    // single label, or no label set yet: take the first one
                    if (pretenders.size() == 1 || (pretenders.size() > 1 && numorder < 1)) {
                        crEdge.setNumorder(pretenders.get(0).intValue());
                        graph.getEdition().updatedCnx(cnx);
                        graph.getEdition().refresh(cnx);
                        return false;
                    }

                    // more than one available label: we shift to the next possibility
                    int new_num_order = -1;
                    // This takes the first candidate above the current number and wraps to the
                    // first one. With [1, 3]: 1 gives 3, 3 gives 1 through the wrap below, and 2
                    // (not a candidate) gives 3.
                    for (int j = 0; j < pretenders.size(); j++) {
                        if (pretenders.get(j).intValue() > numorder) {
                            new_num_order = pretenders.get(j).intValue();
                            break;
                        }
                    }

                    if (new_num_order == -1) {
                        new_num_order = pretenders.get(0).intValue();
                    }

                    // This branch does not return, so the port lookup below still runs after
                    // cycling.
                    crEdge.setNumorder(new_num_order);
                    graph.getEdition().updatedCnx(cnx);
                    graph.getEdition().refresh(cnx);
                }

            }

        }

        // The port cached here is the one mousePressed uses to start a connection.
        port = getSourcePortAt(e.getPoint());

        // A visible port under the mouse forces the event to this handler, so press and drag draw
        // a connection instead of moving the cell.
        return (port != null && graph.isPortsVisible()) || super.isForceMarqueeEvent(e);
    }

    /**
     * Handles the mouse-press event.
     * 
     * @param e
     *            event containing mouse coordinates.
     * 
     *            The overriden method is customized for starting a connection from a port and for
     *            starting a drag of the split bar. Otherwise the default behaviour applies.
     */
    @Override
    public void mousePressed(MouseEvent e)
    {
        // port was set by isForceMarqueeEvent. start is kept in screen coordinates because the
        // connector is drawn directly on the component's Graphics.
        if (port != null && graph.isPortsVisible()) {
            start = graph.toScreen(port.getLocation(null));
            firstPort = port;
        } else if (graph.splitOn() && mouseInSplitBar(e)) {
            // here we have a drag on split bar beginning
            start = graph.snap(e.getPoint());
            // For a bar drag, start stays in screen coordinates for proposeOrientation, while
            // current is in graph coordinates like the split coordinate.
            current = graph.snap(graph.fromScreen(e.getPoint()));
            barDragged = true;
            previousCursor = graph.getCursor();
            // The drag begins with the current orientation; proposeOrientation changes it only
            // after a clear move.
            previousOrient = graph.getSplitOrientation();
            graph.setCursor(new Cursor(Cursor.MOVE_CURSOR));
        } else
            super.mousePressed(e);
    }

    /**
     * Hit-detect the mouse-press event and move the selection, if applicable.
     * 
     * @param e
     *            event containing mouse coordinates.
     * 
     *            The overriden method is customized for re-drawing split lines and detecting overing ports
     *            whale the move is done.
     */
    @Override
    public void mouseDragged(MouseEvent e)
    {
        // start is null unless mousePressed began a connection or a bar drag, so other drags go
        // straight to the default behaviour.
        if (start != null) {
            Graphics g = graph.getGraphics();

            if (barDragged) {
                // erase previous instance of the split bar
                if (current != null) {
                    // The previous line is painted again with the colours swapped to remove it
                    // before the new position is drawn.
                    graph.paintSplitLine(graph.getBackground(), graph.getForeground(), g, previousOrient,
                            (previousOrient == JSplitPane.VERTICAL_SPLIT ? (int) current.getY() : (int) current.getX()), 2);
                }

                // draw the new line
                current = graph.fromScreen(e.getPoint());
                int orient = proposeOrientation(e);

                // When the orientation flips, start moves to the mouse, so switching back needs
                // another move of more than 20 pixels from here.
                if (orient != previousOrient) {
                    previousOrient = orient;
                    start = graph.snap(e.getPoint());
                }

                graph.paintSplitLine(graph.getForeground(), graph.getBackground(), g, orient,
                        (orient == JSplitPane.VERTICAL_SPLIT ? (int) current.getY() : (int) current.getX()), 2);
            }
            else {
                // we need to find the port where the mouse is
                PortView newPort = getTargetPortAt(e.getPoint());

                // A port that refuses the connection is treated as no port, and the line then ends
                // at the mouse. The first port itself skips the acceptsConnection test.
                if (newPort != null && newPort != firstPort) {
                    if (!graph.acceptsConnection(firstPort, newPort)) {
                        newPort = null;
                    }
                }

                // Repainting is skipped while the mouse stays on the same port.
                if (newPort != null && newPort == port) {
                    // Same Cell, no need to repaint
                } else {
                    // Both calls XOR with the same colour pair, so this call removes the line and
                    // port highlight drawn last time before port and current move.
                    paintConnector(Color.black, graph.getBackground(), g);

                    // Use Cached Port
                    port = newPort;
                    // current snaps to the port location when over a port, and otherwise follows
                    // the snapped mouse point.
                    if (port != null)
                        current = graph.toScreen(port.getLocation(null));
                    else
                        current = graph.snap(e.getPoint());

                    paintConnector(graph.getBackground(), Color.black, g);
                }
            }
            g.dispose();
        }

        // The superclass is always called, so marquee selection still works during plain drags.
        super.mouseDragged(e);
    }

    /**
     * Returns the port under the mousepointer.
     * 
     * @param point
     *            the coordinates of the mouse.
     * @return the found port or null.
     */
    public PortView getSourcePortAt(Point2D point)
    {
        // Disable jumping
        graph.setJumpToDefaultPort(false);
        // Jumping to the default port is turned off so that only a port really under the point is
        // found. The finally block restores it even if the lookup throws.
        PortView result;
        try {
            result = graph.getPortViewAt(point.getX(), point.getY());
        } finally {
            graph.setJumpToDefaultPort(true);
        }
        return result;
    }

    /**
     * Returns the port under the mousepointer. This is called to find the port that may be used to end a
     * connect operation. It is using the default grapph <code>getPortViewAt</code>. Tihs can be
     * overriden, for example, to avoid looking for ports that are tool small or not connectable in some
     * way.
     * 
     * @param point
     *            the coordinates of the mouse.
     * @return the found port or null.
     */
    protected PortView getTargetPortAt(Point2D point)
    {
        // find the current port under mouse using JGraph tranditional heuristic
        PortView portView = graph.getPortViewAt(point.getX(), point.getY());

        // find cell under the mouse node
        if (portView == null) {
            // The fallback is the port of the cell under the mouse, so a release anywhere on a
            // vertex can end a connection, not only on its port area.
            portView = (PortView) graph.getPortForLocation(point.getX(), point.getY());
        }

        return portView;
    }

    /**
     * Computes the orientation of split bbar.
     * 
     * @param e
     *            the position of the mouse.
     * 
     * @return the orientation of split.
     */
    protected int proposeOrientation(MouseEvent e)
    {
        // The orientation flips only when the dominant axis has moved more than 20 pixels from
        // start. For example, start (100,100) and mouse (130,110) give deltaX 30 > deltaY 10, so
        // VERTICAL_SPLIT becomes HORIZONTAL_SPLIT.
        int orient = previousOrient;
        int deltaX = Math.abs(e.getX() - (int) start.getX());
        int deltaY = Math.abs(e.getY() - (int) start.getY());
        if (deltaX > deltaY && orient == JSplitPane.VERTICAL_SPLIT && deltaX > 20)
            orient = JSplitPane.HORIZONTAL_SPLIT;
        else if (deltaY > deltaX && orient == JSplitPane.HORIZONTAL_SPLIT && deltaY > 20)
            orient = JSplitPane.VERTICAL_SPLIT;
        return orient;
    }

    /**
     * Handles the mouse-release event.
     * 
     * @param e
     *            event containing the mouse coordinates and the cell that was hit.
     * 
     *            The overriden method is customized for:
     * 
     *            1. setting the split bar after it has been dragged;
     * 
     *            2. add links between ports, or insert a new neighbour when released on empty space;
     * 
     *            3. add linling number when needed.
     * 
     *            4. add the context menu.
     * 
     */
    @Override
    public void mouseReleased(MouseEvent e)
    {
        // VERTICAL_SPLIT positions the bar by y and HORIZONTAL_SPLIT by x, the same convention
        // used when painting the line and in mouseInSplitBar.
        if (e != null && graph.splitOn() && barDragged) {
            int orientation = previousOrient;
            Point2D p = graph.snap(graph.fromScreen(e.getPoint()));
            int coord;
            if (orientation == JSplitPane.VERTICAL_SPLIT)
                coord = (int) p.getY();
            else
                coord = (int) p.getX();
            graph.setSplitCoord(coord);
            graph.setSplitOrientation(orientation);
            graph.updateSplitVertices();
        }

        // A connection is made only when the press began on a port and the release is on a
        // different one.
        if (e != null && port != null && firstPort != null && firstPort != port) {
            // connect the two ports

            TallatecEdgeGraphCell edge = graph.connect((Port) firstPort.getCell(), (Port) port.getCell());
            if (edge != null && edge.getEdge() instanceof DisplayedCREdge) {
                // The cells passed are the ports' parent vertices. A result of -1 leaves the new
                // edge unnumbered.
                int numorder = proposeNumOrder(edge, firstPort.getParentView().getCell(), port.getParentView().getCell());

                if (numorder > 0) {
                    DisplayedCREdge dedge = (DisplayedCREdge) edge.getEdge();
                    dedge.setNumorder(numorder);
                    graph.getEdition().updatedCnx(dedge);
                    graph.getEdition().refresh(dedge);
                }
            }

        }
        else {
            // A release away from any port after pressing on one inserts a new vertex. This also
            // happens over a port that refused the connection, since the drag set port to null.
            if (e != null && port == null && firstPort != null) {
                // released outside of any port: insert a new neighbour of the first cell
                TallatecGraphCell cell1 = (TallatecGraphCell) graph.getModel().getParent((Port) firstPort.getCell());
                // A null factory means the edition allows no insertion beside this vertex.
                IGObjectFactory factory = graph.getEdition().acceptInsertWith(cell1.getDisplayedVertex());
                if (factory != null) {
                    boolean canBeInserted = true;
                    // The position is shifted 10 pixels up and left so the new vertex sits near
                    // the pointer, then divided by the scale to get graph coordinates. A release
                    // at (110, 50) with scale 2 gives (50, 20).
                    double x = ((double) e.getX() - 10) / graph.getScale();
                    double y = ((double) e.getY() - 10) / graph.getScale();

                    // Coordinates are clamped so a vertex is never placed at a negative position.
                    if (x < 0) {
                        x = 0;
                    }
                    if (y < 0) {
                        y = 0;
                    }

                    // The new vertex may not land on the other side of the split bar from cell1.
                    // Only cell1's top-left corner is compared with the new position.
                    if (graph.splitOn()) {
                        Rectangle2D rect = (Rectangle2D) cell1.getAttributes().get("bounds");
                        boolean isCell1Top = (graph.getSplitOrientation() == JSplitPane.VERTICAL_SPLIT && rect.getY() < graph.getSplitCoord())
                                || (graph.getSplitOrientation() == JSplitPane.HORIZONTAL_SPLIT && rect.getX() < graph.getSplitCoord());
                        boolean isCell2Top = (graph.getSplitOrientation() == JSplitPane.VERTICAL_SPLIT && y < graph.getSplitCoord())
                                || (graph.getSplitOrientation() == JSplitPane.HORIZONTAL_SPLIT && x < graph.getSplitCoord());
                        if (isCell1Top != isCell2Top) {
                            canBeInserted = false;
                        }
                    }

                    if (canBeInserted) {
                        DisplayedVertex newVertex = factory.createGObject();
                        insertNeighbor(x, y, cell1, newVertex);
                    }
                }
            }

            // Every non-connecting release refreshes the split vertices and repaints, which also
            // clears drag drawing left on screen.
            graph.updateSplitVertices();
            graph.repaint();
        }

        // All gesture state is cleared before the superclass runs, so the next press starts fresh.
        port = null;
        firstPort = null;
        current = null;
        start = null;

        barDragged = false;

        super.mouseReleased(e);

        // And finally the contextual menu.

        if (e != null && (SwingUtilities.isRightMouseButton(e) || e.isPopupTrigger())) {
            // The popup receives the topmost cell, nested graph cell and edge at the point. The
            // insertion location is stored so menu actions that create a vertex place it at the
            // click.
            Object cell = graph.getLastCellForLocation(e.getX(), e.getY());
            Object ngcell = graph.getEdition().getLastNestedGraphCellForLocation(e.getX(), e.getY());
            Object edgecell = graph.getLastEdgeForLocation(e.getX(), e.getY());
            graph.getUI().setInsertionLocation(new Point(e.getPoint()));
            graph.snap(graph.fromScreen(e.getPoint()));

            JPopupMenu menu = graph.getEdition().preparePopupMenu(e.getPoint(), edgecell, ngcell, cell);
            if (menu != null) {
                menu.show(graph, e.getX(), e.getY());
            }
        }
    }

    /**
     * Determines whether the mouse is on the split bar.
     * 
     * @param e
     *            event containing mouse coordinates.
     */
    protected boolean mouseInSplitBar(MouseEvent e)
    {
        // The mouse is compared with the split coordinate in graph coordinates, with a tolerance
        // of 2 on either side.
        Point2D p = graph.fromScreen(e.getPoint());

        return ((graph.getSplitOrientation() == JSplitPane.VERTICAL_SPLIT && Math.abs(p.getY() - graph.getSplitCoord()) <= 2) || (graph
                .getSplitOrientation() == JSplitPane.HORIZONTAL_SPLIT && Math.abs(p.getX() - graph.getSplitCoord()) <= 2));
    }

    /**
     * This changes the cursor to a finger if the mouse is over a port, and to a move cursor if it is
     * over the split bar.
     * 
     * @param e
     *            the mouse event.
     */
    @Override
    public void mouseMoved(MouseEvent e)
    {
        try {
            // Check Cursor
            if (e != null && getSourcePortAt(e.getPoint()) != null && graph.isPortsVisible()) {
                graph.setCursor(new Cursor(Cursor.HAND_CURSOR));
                e.consume();
                return;
            }
            if (e != null && graph.splitOn() && mouseInSplitBar(e)) {
                graph.setCursor(new Cursor(Cursor.MOVE_CURSOR));
                e.consume();
                return;
            }
        } catch (Throwable e2) {
        }
        super.mouseMoved(e);
    }

    /**
     * Paint the connector and the current port region. This is called from <code>mouseDragged</code>.
     * 
     * @param fg
     *            the foreground color.
     * @param bg
     *            the backround color.
     * @param g
     *            the graphic pane where to draw.
     * 
     */
    protected void paintConnector(Color fg, Color bg, Graphics g)
    {
        // In XOR mode, drawing the same shapes twice restores the pixels. paintConnector relies on
        // this to erase.
        g.setColor(fg);
        g.setXORMode(bg);
        paintPort(g);
        // The line is drawn only while a connection started from a port is in progress.
        if (firstPort != null && start != null && current != null) {
            // Straight Line
            g.drawLine((int) start.getX(), (int) start.getY(), (int) current.getX(), (int) current.getY());
        }

    }

    /**
     * Paints the current port region. This is called from <code>paintConnector</code>.
     * 
     * @param g
     *            the graphic object where to draw.
     */
    protected void paintPort(Graphics g)
    {
        if (port != null) {
            // A port with an offset has its own bounds; otherwise the whole parent vertex is
            // highlighted.
            boolean o = (GraphConstants.getOffset(port.getAttributes()) != null);
            Rectangle2D r = (o) ? port.getBounds() : port.getParentView().getBounds();
            // The clone keeps toScreen from changing the view's own bounds.
            r = graph.toScreen((Rectangle2D) r.clone());
            // The highlight grows by 3 pixels on each side. A 20x10 frame at (5,5) becomes 26x16
            // at (2,2).
            r.setFrame(r.getX() - 3, r.getY() - 3, r.getWidth() + 6, r.getHeight() + 6);
            graph.getUI().paintCell(g, port, r, true);
        }
    }

    /**
     * Inserts the new vertex where the mouse was released and connects it to the first port.
     * 
     * - if the cell is a relation, the new concept gets the types of the first position of the
     * relation signature that has no linking number yet, and the new edge gets that linking number.
     * 
     * - if the cell is a concept, the new edge gets the linking number 1.
     * 
     * @param x
     *            the x coordinate of the left top of the new vertex.
     * @param y
     *            the y coordinate of the top left of the new vertex.
     * @param cell
     *            the cell the new vertex is connected to.
     * @param newVertex
     *            the vertex to insert.
     */
    protected void insertNeighbor(double x, double y, TallatecGraphCell cell, DisplayedVertex newVertex)
    {
        // linking number of the new edge, if one can be chosen
        int numorder = -1;

        // Used numbers are kept as strings. The -1 of unnumbered edges never matches, because
        // positions start at 1.
        if (cell.getDisplayedVertex() instanceof RelationVertex) {
            RelationVertex rVertex = (RelationVertex) cell.getDisplayedVertex();
            HashSet<String> numorders = new HashSet<String>();
            Iterator edgeIt = graph.getModel().edges(graph.getPortForCell(cell));
            while (edgeIt.hasNext()) {
                DisplayedEdge cnx = ((TallatecEdgeGraphCell) edgeIt.next()).getEdge();
                if (cnx instanceof DisplayedCREdge) {
                    numorders.add(new StringBuilder().append(((DisplayedCREdge) cnx).getNumorder()).toString());
                }
            }

            if (rVertex.getRelation().getType().length > 0) {
                List<String[]> signature = project.getVocabulary().getConjunctiveSignature(rVertex.getRelation().getType()[0]);

                for (int i = 0; i < signature.size(); i++) {
                    if (!numorders.contains(new StringBuilder().append(i + 1).toString())) {
                        numorder = i + 1;
                        ((ConceptVertex) newVertex).getConcept().setType(signature.get(i));
                        break;
                    }
                }
            }

        }

        else if (cell.getDisplayedVertex() instanceof ConceptVertex) {
            // A new vertex beside a concept always gets the edge number 1.
            numorder = 1;

        }

        // The vertex is inserted first so that cell2 has a port to connect to.
        TallatecGraphCell cell2 = graph.getEdition().insert(x, y, newVertex, null);
        // firstPort is the previously selected cell.

        TallatecEdgeGraphCell edge = graph.connect((Port) firstPort.getCell(), graph.getPortForCell(cell2));

        ArrayList<DisplayedObject> to_refresh = new ArrayList<DisplayedObject>();
        to_refresh.add(newVertex);

        // The new vertex is always refreshed; the edge is refreshed only when it was numbered.
        if (numorder > 0) {
            DisplayedEdge cnx = edge.getEdge();
            if (cnx instanceof DisplayedCREdge) {
                ((DisplayedCREdge) cnx).setNumorder(numorder);
            }

            graph.getEdition().updatedCnx(cnx);
            to_refresh.add(cnx);
        }

        graph.getEdition().refresh(to_refresh);
    }

    /**
     * Compute the possible ordering pointer according to existing edges, selected possible relation
     * signatures and relation source and target.
     * 
     * @param edge
     *            the consiered edge.
     * @param cell1
     *            one end of the edge (relation or concept cell).
     * @param cell2
     *            the other end of the edge.
     * @return the proposed linking number, or -1.
     */
    protected int proposeNumOrder(TallatecEdgeGraphCell edge, Object cell1, Object cell2)
    {
        // Whichever end is not a relation is taken as the concept. The casts below need one end of
        // each kind.
        if (cell1 instanceof TallatecGraphCell && cell2 instanceof TallatecGraphCell && edge.getEdge() instanceof DisplayedCREdge) {
            TallatecGraphCell relCell = null, conCell = null;
            if (((TallatecGraphCell) cell1).getDisplayedVertex() instanceof RelationVertex) {
                relCell = (TallatecGraphCell) cell1;
                conCell = (TallatecGraphCell) cell2;
            } else {
                relCell = (TallatecGraphCell) cell2;
                conCell = (TallatecGraphCell) cell1;
            }
            HashSet<String> numorders = new HashSet<String>();
            Iterator edgeIt = graph.getModel().edges(graph.getPortForCell(relCell));
            while (edgeIt.hasNext()) {
                DisplayedEdge cnx = ((TallatecEdgeGraphCell) edgeIt.next()).getEdge();
                if (cnx instanceof DisplayedCREdge) {
                    numorders.add(new StringBuilder().append(((DisplayedCREdge) cnx).getNumorder()).toString());
                }
            }

            RelationVertex rVertex = (RelationVertex) relCell.getDisplayedVertex();
            ConceptVertex cVertex = (ConceptVertex) conCell.getDisplayedVertex();

            if (rVertex.getRelation().getType().length > 0) {
                List<String[]> signature = project.getVocabulary().getConjunctiveSignature(rVertex.getRelation().getType()[0]);

                // This returns the first free position whose types the concept fits. If 1 is taken
                // and the concept fits 2 and 3, the result is 2.
                for (int i = 0; i < signature.size(); i++) {
                    if (!numorders.contains(new StringBuilder().append(i + 1).toString())) {
                        String[] ctypes = cVertex.getConcept().getType();
                        if (project.getVocabulary().getConceptTypeHierarchy().isKindOf(ctypes, signature.get(i))) {
                            return i + 1;
                        }
                    }
                }
            }

        }
        // -1 is returned when the ends are not graph cells, the relation has no type, or no free
        // position fits.
        return -1;

    }
}
