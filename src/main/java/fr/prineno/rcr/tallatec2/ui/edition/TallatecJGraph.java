package fr.prineno.rcr.tallatec2.ui.edition;

import fr.prineno.rcr.tallatec.editor.HierarchyTransferableTreeNode;
import fr.prineno.rcr.tallatec2.kernel.model.IEdge;
import fr.prineno.rcr.tallatec2.kernel.model.Vocabulary;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.ConceptTypeVertex;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.DisplayedEdge;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.DisplayedObject;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.DisplayedVertex;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.NestingTypeVertex;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.RelationTypeVertex;
import fr.prineno.rcr.tallatec2.ui.edition.transfer.IndividualTransferable;
import fr.prineno.rcr.tallatec2.ui.project.ITallatecProject;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JSplitPane;
import javax.swing.tree.MutableTreeNode;

import org.jgraph.JGraph;
import org.jgraph.event.GraphModelEvent;
import org.jgraph.event.GraphModelListener;
import org.jgraph.event.GraphSelectionEvent;
import org.jgraph.event.GraphSelectionListener;
import org.jgraph.graph.ConnectionSet;
import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.DefaultGraphModel;
import org.jgraph.graph.GraphConstants;
import org.jgraph.graph.GraphTransferHandler;
import org.jgraph.graph.GraphTransferable;
import org.jgraph.graph.Port;
import org.jgraph.graph.PortView;

/**
 * The JGraph of a JGraphEdition: one TallatecGraphCell per displayed vertex, one
 * TallatecEdgeGraphCell per displayed edge. It tells its edition of the changes of its model and
 * selection, builds the edges its edition accepts, takes the types and individuals dragged from the
 * views, and carries the split bar of rules: the vertices after the bar stand in the conclusion.
 */
public class TallatecJGraph extends JGraph implements GraphModelListener, GraphSelectionListener {

	protected ITallatecProject project;

	protected JGraphEdition edition;

	/** split bar: JSplitPane.VERTICAL_SPLIT is a horizontal bar at y = splitCoord */
	protected boolean splitOn = false;
	protected int splitOrientation = JSplitPane.HORIZONTAL_SPLIT;
	protected int splitCoord = -1;

	/** where the bar of an empty rule stands */
	protected static final int DEFAULT_SPLIT_COORD = 200;

	/** the cells drawn highlighted, until unHighlight */
	protected ArrayList<Object> highlighted = new ArrayList<Object>();

	public TallatecJGraph(ITallatecProject prj, JGraphEdition edition) {
		super(new DefaultGraphModel());
		this.project = prj;
		this.edition = edition;
		setTransferHandler(new TallatecTransferHandler());
	}

	public JGraphEdition getEdition() {
		return edition;
	}

	// ============================ model and selection events ============================

	/**
	 * Removed vertices go to the edition's history. A change that only sets the look or the place
	 * of cells (no cell in or out, no connection, no nesting, no label) is a move.
	 */
	public void graphChanged(GraphModelEvent e) {
		GraphModelEvent.GraphModelChange change = e.getChange();
		Object[] removed = change.getRemoved();
		if (removed != null)
			for (Object cell : removed)
				if (cell instanceof TallatecGraphCell)
					edition.addRemoveHistory(((TallatecGraphCell) cell).getDisplayedVertex());
		boolean move = isEmpty(change.getInserted()) && isEmpty(removed)
				&& (change.getConnectionSet() == null || change.getConnectionSet().isEmpty())
				&& (change.getParentMap() == null || change.getParentMap().size() == 0);
		if (move && change.getAttributes() != null)
			for (Object attributes : change.getAttributes().values())
				if (attributes instanceof Map && ((Map) attributes).containsKey(GraphConstants.VALUE))
					move = false;
		edition.graphChanged(move);
	}

	private static boolean isEmpty(Object[] cells) {
		return cells == null || cells.length == 0;
	}

	public void valueChanged(GraphSelectionEvent e) {
		edition.selectionGraphChanged();
	}

	// ============================ cells and displayed objects ============================

	/** removes every cell */
	public void clear() {
		getGraphLayoutCache().remove(getDescendants(getRoots()));
		highlighted.clear();
	}

	public ArrayList<DisplayedObject> getAll() {
		ArrayList<DisplayedObject> all = new ArrayList<DisplayedObject>();
		all.addAll(getAllVertices());
		all.addAll(getAllEdges());
		return all;
	}

	/** the vertices at every depth */
	public ArrayList<DisplayedVertex> getAllVertices() {
		ArrayList<DisplayedVertex> vertices = new ArrayList<DisplayedVertex>();
		for (Object cell : getDescendants(getRoots()))
			if (cell instanceof TallatecGraphCell)
				vertices.add(((TallatecGraphCell) cell).getDisplayedVertex());
		return vertices;
	}

	public ArrayList<DisplayedEdge> getAllEdges() {
		ArrayList<DisplayedEdge> edges = new ArrayList<DisplayedEdge>();
		for (Object cell : getDescendants(getRoots()))
			if (cell instanceof TallatecEdgeGraphCell)
				edges.add(((TallatecEdgeGraphCell) cell).getEdge());
		return edges;
	}

	/** the cell of the vertex, found by identity, or null */
	public TallatecGraphCell getGraphCell(DisplayedVertex vertex) {
		if (vertex != null)
			for (Object cell : getDescendants(getRoots()))
				if (cell instanceof TallatecGraphCell && ((TallatecGraphCell) cell).getDisplayedVertex() == vertex)
					return (TallatecGraphCell) cell;
		return null;
	}

	/** the cell of the vertex of that id, or null */
	public TallatecGraphCell getGraphCell(String id) {
		if (id != null)
			for (Object cell : getDescendants(getRoots()))
				if (cell instanceof TallatecGraphCell && id.equals(((TallatecGraphCell) cell).getDisplayedVertex().getId()))
					return (TallatecGraphCell) cell;
		return null;
	}

	/** the cells of the vertices that have one */
	public Object[] getGraphCells(ArrayList<DisplayedVertex> vertices) {
		ArrayList<Object> cells = new ArrayList<Object>();
		for (DisplayedVertex vertex : vertices) {
			TallatecGraphCell cell = getGraphCell(vertex);
			if (cell != null)
				cells.add(cell);
		}
		return cells.toArray();
	}

	protected Object getCell(DisplayedObject o) {
		if (o instanceof DisplayedVertex)
			return getGraphCell((DisplayedVertex) o);
		for (Object cell : getDescendants(getRoots()))
			if (cell instanceof TallatecEdgeGraphCell && ((TallatecEdgeGraphCell) cell).getEdge() == o)
				return cell;
		return null;
	}

	/** the top level cells, then the cells they hold */
	public MutableTreeNode[] getTreeNodes() {
		Object[] roots = getRoots();
		MutableTreeNode[] nodes = new MutableTreeNode[roots.length];
		for (int i = 0; i < roots.length; i++)
			nodes[i] = (MutableTreeNode) roots[i];
		return nodes;
	}

	/** the port of a vertex cell, or null */
	public Port getPortForCell(DefaultGraphCell cell) {
		if (cell != null)
			for (int i = 0; i < cell.getChildCount(); i++)
				if (cell.getChildAt(i) instanceof Port)
					return (Port) cell.getChildAt(i);
		return null;
	}

	public Rectangle2D getVertexPosition(DisplayedVertex vertex) {
		TallatecGraphCell cell = getGraphCell(vertex);
		return cell == null ? null : getCellBounds(cell);
	}

	public Rectangle2D getVertexPosition(String id) {
		TallatecGraphCell cell = getGraphCell(id);
		return cell == null ? null : getCellBounds(cell);
	}

	/**
	 * The last cell met while cycling through the cells under (x, y), in screen coordinates; the
	 * cells held by a container come after it.
	 */
	public Object getLastCellForLocation(double x, double y) {
		return getLastCellForLocation(x, y, false);
	}

	public Object getLastEdgeForLocation(double x, double y) {
		return getLastCellForLocation(x, y, true);
	}

	protected Object getLastCellForLocation(double x, double y, boolean edge) {
		Object first = getNextCellForLocation(null, x, y), found = null;
		Object cell = first;
		while (cell != null) {
			if (edge ? cell instanceof TallatecEdgeGraphCell : cell instanceof TallatecGraphCell)
				found = cell;
			cell = getNextCellForLocation(cell, x, y);
			if (cell == first)
				break;
		}
		return found;
	}

	// ============================ connections ============================

	/**
	 * Joins the vertices of two ports by the edge that the edition's connection handlers build.
	 * 
	 * @return the new edge cell, or null when no handler accepts the two vertices
	 */
	public TallatecEdgeGraphCell connect(Port source, Port target) {
		DisplayedVertex v1 = getVertexOfPort(source);
		DisplayedVertex v2 = getVertexOfPort(target);
		if (v1 == null || v2 == null || !edition.acceptConnection(v1, v2))
			return null;
		DisplayedEdge edge = edition.createConnection(v1, v2);
		if (edge == null)
			return null;
		edition.updatedCnx(edge);
		TallatecEdgeGraphCell cell = new TallatecEdgeGraphCell(edge);
		Map map = edge.createEdgeCellAttributes(project, cell);
		Map nested = new Hashtable();
		nested.put(cell, map);
		ConnectionSet cs = new ConnectionSet();
		cs.connect(cell, source, target);
		getGraphLayoutCache().insert(new Object[] { cell }, nested, cs, null, null);
		return cell;
	}

	protected DisplayedVertex getVertexOfPort(Object port) {
		Object cell = port == null ? null : getModel().getParent(port);
		return cell instanceof TallatecGraphCell ? ((TallatecGraphCell) cell).getDisplayedVertex() : null;
	}

	/** true when the edition accepts an edge between the vertices of the two ports */
	public boolean acceptsConnection(PortView source, PortView target) {
		if (source == null || target == null)
			return false;
		DisplayedVertex v1 = getVertexOfPort(source.getCell());
		DisplayedVertex v2 = getVertexOfPort(target.getCell());
		return v1 != null && v2 != null && edition.acceptConnection(v1, v2);
	}

	// ============================ removal ============================

	/** removes the cells with the cells they hold and their edges */
	public void removeCellsAndEdges(Object[] cells) {
		if (cells != null && cells.length > 0)
			getGraphLayoutCache().remove(cells, true, true);
	}

	/** removes the edges between the vertices of these ids, either way round */
	public void removeEdges(String source, String target) {
		ArrayList<Object> cells = new ArrayList<Object>();
		for (Object cell : getDescendants(getRoots()))
			if (cell instanceof TallatecEdgeGraphCell) {
				DisplayedEdge edge = ((TallatecEdgeGraphCell) cell).getEdge();
				String s = edge.getSource().getId(), t = edge.getTarget().getId();
				if ((s.equals(source) && t.equals(target)) || (s.equals(target) && t.equals(source)))
					cells.add(cell);
			}
		removeCellsAndEdges(cells.toArray());
	}

	public void removeVerticesAndEdges(String[] ids) {
		ArrayList<Object> cells = new ArrayList<Object>();
		for (String id : ids) {
			TallatecGraphCell cell = getGraphCell(id);
			if (cell != null)
				cells.add(cell);
		}
		removeCellsAndEdges(cells.toArray());
	}

	public void removeVerticesAndEdges(ArrayList<DisplayedVertex> vertices) {
		removeCellsAndEdges(getGraphCells(vertices));
	}

	// ============================ selection and scrolling ============================

	public void select(ArrayList<DisplayedVertex> vertices) {
		setSelectionCells(getGraphCells(vertices));
	}

	public void select(String[] ids) {
		ArrayList<Object> cells = new ArrayList<Object>();
		for (String id : ids) {
			TallatecGraphCell cell = getGraphCell(id);
			if (cell != null)
				cells.add(cell);
		}
		setSelectionCells(cells.toArray());
	}

	public void selectAll() {
		setSelectionCells(getRoots());
	}

	public void unSelect() {
		clearSelection();
	}

	public void scrollObjectToVisible(DisplayedObject o) {
		Object cell = getCell(o);
		if (cell != null)
			scrollCellToVisible(cell);
	}

	public void scrollVertexToVisible(String id) {
		TallatecGraphCell cell = getGraphCell(id);
		if (cell != null)
			scrollCellToVisible(cell);
	}

	/** the picture of the graph, or null when it is empty */
	public BufferedImage getImage() {
		return getImage(getBackground(), 10);
	}

	// ============================ highlight ============================

	/**
	 * Draws the vertices of these ids and the edges between the ends of these edges with a thick
	 * line of the color, in place of what was highlighted before. Undo does not record it.
	 */
	public void highlight(Set<String> ids, Set<IEdge> edges, Color color) {
		unHighlight();
		Map updates = new Hashtable();
		for (Object cell : getDescendants(getRoots())) {
			Map map = new Hashtable();
			if (cell instanceof TallatecGraphCell && ids != null
					&& ids.contains(((TallatecGraphCell) cell).getDisplayedVertex().getId())) {
				GraphConstants.setBorderColor(map, color);
				GraphConstants.setBorder(map, BorderFactory.createLineBorder(color, 3));
			} else if (cell instanceof TallatecEdgeGraphCell && edges != null
					&& joins(((TallatecEdgeGraphCell) cell).getEdge(), edges)) {
				GraphConstants.setLineColor(map, color);
				GraphConstants.setLineWidth(map, 3);
			} else
				continue;
			updates.put(cell, map);
			highlighted.add(cell);
		}
		editUnrecorded(updates);
	}

	protected static boolean joins(DisplayedEdge edge, Set<IEdge> edges) {
		String s = edge.getSource().getId(), t = edge.getTarget().getId();
		for (IEdge e : edges)
			if ((s.equals(e.getSource()) && t.equals(e.getTarget())) || (s.equals(e.getTarget()) && t.equals(e.getSource())))
				return true;
		return false;
	}

	/** the highlighted cells get back the look of their objects */
	public void unHighlight() {
		Map updates = new Hashtable();
		for (Object cell : highlighted) {
			if (cell instanceof TallatecGraphCell)
				updates.put(cell, ((TallatecGraphCell) cell).getDisplayedVertex().createCellAttributes(project,
						(TallatecGraphCell) cell));
			else if (cell instanceof TallatecEdgeGraphCell)
				updates.put(cell, ((TallatecEdgeGraphCell) cell).getEdge().createEdgeCellAttributes(project,
						(TallatecEdgeGraphCell) cell));
		}
		highlighted.clear();
		editUnrecorded(updates);
	}

	protected void editUnrecorded(Map updates) {
		if (updates.isEmpty())
			return;
		TallatecUndoManager undo = edition.getUndoManager();
		if (undo != null)
			undo.pause();
		getGraphLayoutCache().edit(updates, null, null, null);
		if (undo != null)
			undo.restart();
	}

	// ============================ split bar ============================

	public boolean splitOn() {
		return splitOn;
	}

	/**
	 * Shows the split bar; without a coordinate (an empty rule), it stands at a default place.
	 */
	public void setSplitOn(int orientation, int coord) {
		splitOn = true;
		splitOrientation = orientation == JSplitPane.VERTICAL_SPLIT ? JSplitPane.VERTICAL_SPLIT
				: JSplitPane.HORIZONTAL_SPLIT;
		splitCoord = coord < 0 ? DEFAULT_SPLIT_COORD : coord;
		repaint();
	}

	public int getSplitCoord() {
		return splitCoord;
	}

	public void setSplitCoord(int coord) {
		splitCoord = coord;
	}

	public int getSplitOrientation() {
		return splitOrientation;
	}

	public void setSplitOrientation(int orientation) {
		splitOrientation = orientation;
	}

	/**
	 * Draws the bar at coord (model coordinates) with the colors in XOR mode, so that drawing it
	 * twice erases it.
	 */
	public void paintSplitLine(Color fg, Color bg, Graphics g, int orientation, int coord, int width) {
		g.setColor(fg);
		g.setXORMode(bg);
		int c = (int) (coord * getScale());
		for (int i = 0; i < width; i++) {
			if (orientation == JSplitPane.VERTICAL_SPLIT)
				g.drawLine(0, c + i, getWidth(), c + i);
			else
				g.drawLine(c + i, 0, c + i, getHeight());
		}
		g.setPaintMode();
	}

	@Override
	public void paint(Graphics g) {
		super.paint(g);
		if (splitOn)
			paintSplitLine(Color.gray, getBackground(), g, splitOrientation, splitCoord, 2);
	}

	/**
	 * Puts the vertex of a top level cell, and the vertices it holds, on the side of the bar where
	 * the cell stands (the conclusion after the bar); a cell held by another follows the top level
	 * one. Changed vertices are refreshed.
	 */
	public void updateSplitVertex(TallatecGraphCell cell) {
		if (!splitOn || cell == null)
			return;
		Object top = cell;
		while (getModel().getParent(top) != null)
			top = getModel().getParent(top);
		Rectangle2D r = getCellBounds(top);
		if (r == null)
			r = GraphConstants.getBounds(((DefaultGraphCell) top).getAttributes());
		if (r == null)
			return;
		boolean conclusion = (splitOrientation == JSplitPane.VERTICAL_SPLIT ? r.getY() : r.getX()) > splitCoord;
		ArrayList<DisplayedObject> changed = new ArrayList<DisplayedObject>();
		for (Object o : getDescendants(new Object[] { top }))
			if (o instanceof TallatecGraphCell) {
				DisplayedVertex v = ((TallatecGraphCell) o).getDisplayedVertex();
				if (v.isConclusion() != conclusion) {
					v.setConclusion(conclusion);
					changed.add(v);
				}
			}
		if (!changed.isEmpty())
			edition.refresh(changed);
	}

	public void updateSplitVertices() {
		if (!splitOn)
			return;
		for (Object cell : getRoots())
			if (cell instanceof TallatecGraphCell)
				updateSplitVertex((TallatecGraphCell) cell);
	}

	// ============================ drop of types and individuals ============================

	/**
	 * Takes the types dragged from the type views (their ids) and the individuals dragged from the
	 * individual view (concept vertices): each one that a factory of the edition can drop is
	 * inserted where the mouse is. Graph cells go on as in JGraph (copy and paste).
	 */
	protected class TallatecTransferHandler extends GraphTransferHandler {

		/**
		 * A cut removes the cells with their edges, as the Delete key does; the cells hold their
		 * descendants already (a port listed twice comes back at Undo without its vertex).
		 */
		@Override
		protected void exportDone(JComponent comp, Transferable data, int action) {
			if (action == MOVE && data instanceof GraphTransferable)
				getGraphLayoutCache().remove(((GraphTransferable) data).getCells(), false, true);
			super.exportDone(comp, data, action == MOVE ? NONE : action);
		}

		@Override
		public boolean canImport(JComponent comp, DataFlavor[] flavors) {
			for (DataFlavor flavor : flavors)
				if (HierarchyTransferableTreeNode.NODE_FLAVOR.equals(flavor)
						|| IndividualTransferable.MARKER_FLAVOR.equals(flavor))
					return true;
			return super.canImport(comp, flavors);
		}

		@Override
		public boolean importData(JComponent comp, Transferable t) {
			Vector dropped = new Vector();
			try {
				if (t.isDataFlavorSupported(HierarchyTransferableTreeNode.NODE_FLAVOR)) {
					for (Object o : (Vector) t.getTransferData(HierarchyTransferableTreeNode.NODE_FLAVOR))
						if (o instanceof String)
							dropped.addElement(typeVertex((String) o));
				} else if (t.isDataFlavorSupported(IndividualTransferable.MARKER_FLAVOR))
					dropped.addElement(t.getTransferData(IndividualTransferable.MARKER_FLAVOR));
				else
					return super.importData(comp, t);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			Point pt = getUI().getInsertionLocation();
			if (pt == null)
				pt = new Point(20, 20);
			boolean done = false;
			for (Object o : dropped) {
				if (!(o instanceof DisplayedVertex) || !edition.canDrop((DisplayedVertex) o))
					continue;
				DisplayedVertex vertex = edition.drop((DisplayedVertex) o);
				if (vertex == null)
					continue;
				edition.insert(pt.getX() / getScale(), pt.getY() / getScale(), vertex, null);
				pt = new Point(pt.x + 20, pt.y + 20);
				done = true;
			}
			return done;
		}
	}

	/** the vertex of a type of the vocabulary, or null */
	protected DisplayedVertex typeVertex(String id) {
		Vocabulary voc = project.getVocabulary();
		if (voc.conceptTypeIdExist(id))
			return new ConceptTypeVertex(id);
		if (voc.relationTypeIdExist(id))
			return new RelationTypeVertex(id);
		if (voc.nestingTypeIdExist(id))
			return new NestingTypeVertex(id);
		return null;
	}
}
