package fr.prineno.rcr.tallatec.editor;

import fr.prineno.rcr.tallatec.TallaTecEditor;
import fr.prineno.rcr.tallatec.model.BooleanProperty;
import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.CGObjectConnection;
import fr.prineno.rcr.tallatec.model.PositionProperty;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.geom.Rectangle2D;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

import org.jgraph.JGraph;
import org.jgraph.event.GraphModelEvent;
import org.jgraph.event.GraphModelListener;
import org.jgraph.event.GraphSelectionEvent;
import org.jgraph.event.GraphSelectionListener;
import org.jgraph.graph.CellView;
import org.jgraph.graph.CellViewRenderer;
import org.jgraph.graph.ConnectionSet;
import org.jgraph.graph.DefaultCellViewFactory;
import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.DefaultGraphModel;
import org.jgraph.graph.DefaultPort;
import org.jgraph.graph.GraphConstants;
import org.jgraph.graph.GraphLayoutCache;
import org.jgraph.graph.GraphTransferHandler;
import org.jgraph.graph.GraphTransferable;
import org.jgraph.graph.ParentMap;
import org.jgraph.graph.Port;
import org.jgraph.graph.PortView;
import org.jgraph.graph.VertexRenderer;
import org.jgraph.graph.VertexView;

/**
 * The JGraph of a TallaTecEditor: one TallatecGraphCell per vertex and one TallatecEdgeGraphCell
 * per connection, labelled with the DISPLAY_TEXT of their CGObject and drawn with its display
 * properties. It carries the split bar of rules (hypothesis before the bar, conclusion after it),
 * accepts the types dragged from the hierarchy trees and records its edits for undo.
 */
public class TallatecJGraph extends JGraph {

	protected TallaTecEditor editor;

	protected TallatecUndoManager undoManager;

	/** split bar */
	protected boolean splitOn = false;
	protected int splitOrientation = SwingConstants.HORIZONTAL;
	protected int splitCoord = -1;

	/** edge end styles of TallatecConstants (1 to 7) as JGraph arrows */
	protected static final int[] ARROWS = { GraphConstants.ARROW_CLASSIC, GraphConstants.ARROW_NONE, GraphConstants.ARROW_LINE,
			GraphConstants.ARROW_CLASSIC, GraphConstants.ARROW_SIMPLE, GraphConstants.ARROW_DIAMOND, GraphConstants.ARROW_CIRCLE,
			GraphConstants.ARROW_DOUBLELINE };

	protected static final Font FONT = new Font("SansSerif", Font.PLAIN, 11);

	public TallatecJGraph(TallaTecEditor ed) {
		super(new TallatecGraphModel(ed));
		editor = ed;
		setGraphLayoutCache(new GraphLayoutCache(getModel(), new TallatecCellViewFactory()));
		getGraphLayoutCache().setSelectsAllInsertedCells(false);
		getGraphLayoutCache().setSelectsLocalInsertedCells(false);
		setAntiAliased(true);
		setGridEnabled(true);
		setGridSize(10);
		setTolerance(2);
		setInvokesStopCellEditing(true);
		setJumpToDefaultPort(true);
		setMoveOutOfGroups(false);
		setMoveIntoGroups(true);
		setDisconnectable(false);
		setDropEnabled(true);
		setTransferHandler(new TallatecTransferHandler());
		setMarqueeHandler(new TallatecMouseHandler(this));

		undoManager = new TallatecUndoManager(this);
		getModel().addUndoableEditListener(undoManager);
		// the actions (Undo, Redo) hear of an edit once it is recorded; the document is not changed again
		getModel().addUndoableEditListener(e -> editor.fireEditorChanged(true));

		// removed vertices go to the editor's history, and every change is told to its listeners
		getModel().addGraphModelListener(new GraphModelListener() {
			public void graphChanged(GraphModelEvent e) {
				Object[] removed = e.getChange().getRemoved();
				if (removed != null)
					for (Object cell : removed)
						if (cell instanceof TallatecGraphCell)
							editor.addRemoveHistory(((TallatecGraphCell) cell).getCGObject());
				editor.fireEditorChanged(false);
			}
		});
		getSelectionModel().addGraphSelectionListener(new GraphSelectionListener() {
			public void valueChanged(GraphSelectionEvent e) {
				editor.fireEditorChanged(true);
			}
		});
		addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_DELETE && isEditable() && !isSelectionEmpty())
					getGraphLayoutCache().remove(getSelectionCells(), true, true);
			}
		});
		editor.setComponent(this);
	}

	public TallaTecEditor getEditor() {
		return editor;
	}

	public TallatecUndoManager getUndoManager() {
		return undoManager;
	}

	/** the labels are the DISPLAY_TEXT of the objects, read when drawn */
	public String convertValueToString(Object value) {
		CGObject cog = getCGObject(value instanceof CellView ? ((CellView) value).getCell() : value);
		return cog != null ? cog.displayText() : super.convertValueToString(value);
	}

	// ============================ cells and objects ============================

	/** the object of a vertex or edge cell, else null */
	public CGObject getCGObject(Object cell) {
		if (cell instanceof TallatecGraphCell)
			return ((TallatecGraphCell) cell).getCGObject();
		if (cell instanceof TallatecEdgeGraphCell)
			return ((TallatecEdgeGraphCell) cell).getCGObject();
		return null;
	}

	/** the cell showing the object, found by identity at any depth, or null */
	public DefaultGraphCell getGraphCell(CGObject cog) {
		if (cog == null)
			return null;
		for (Object cell : getDescendants(getRoots()))
			if (getCGObject(cell) == cog)
				return (DefaultGraphCell) cell;
		return null;
	}

	/** attributes of the cell of an object from its display properties */
	protected Map createCellAttributes(CGObject cog) {
		Map map = new Hashtable();
		GraphConstants.setFont(map, FONT);
		GraphConstants.setLineWidth(map, 1);
		if (cog instanceof CGObjectConnection) {
			Color color = (Color) cog.getPropertyValue("DISPLAY_LINE_COLOR");
			GraphConstants.setLineColor(map, color != null ? color : Color.black);
			if (Boolean.TRUE.equals(cog.getPropertyValue("DISPLAY_EDGE_STYLE_DASHED")))
				GraphConstants.setDashPattern(map, new float[] { 4, 4 });
			GraphConstants.setLineEnd(map, arrow(cog.getPropertyValue("DISPLAY_EDGE_END_STYLE")));
			GraphConstants.setEndFill(map, true);
			if (cog.getPropertyValue("DISPLAY_EDGE_BEGIN_STYLE") != null)
				GraphConstants.setLineBegin(map, arrow(cog.getPropertyValue("DISPLAY_EDGE_BEGIN_STYLE")));
			GraphConstants.setLabelAlongEdge(map, Boolean.TRUE.equals(cog.getPropertyValue("DISPLAY_LABEL_ALONG")));
			GraphConstants.setEditable(map, false);
			return map;
		}
		Color border = (Color) cog.getPropertyValue("border_color");
		Color foreground = (Color) cog.getPropertyValue("foreground_color");
		Color background = (Color) cog.getPropertyValue("background_color");
		GraphConstants.setBorderColor(map, border != null ? border : Color.black);
		GraphConstants.setForeground(map, foreground != null ? foreground : Color.black);
		if (background != null) {
			GraphConstants.setBackground(map, background);
			GraphConstants.setOpaque(map, true);
		}
		GraphConstants.setInset(map, 4);
		GraphConstants.setAutoSize(map, true);
		GraphConstants.setGroupOpaque(map, true);
		return map;
	}

	/** a cell holding nested cells is drawn around them, with its label above them */
	public Map addGroupAttributes(Map map) {
		GraphConstants.setInset(map, 16);
		GraphConstants.setVerticalAlignment(map, SwingConstants.TOP);
		GraphConstants.setAutoSize(map, false);
		return map;
	}

	protected int arrow(Object style) {
		int i = (style instanceof Integer) ? ((Integer) style).intValue() : 0;
		return ARROWS[(i >= 1 && i < ARROWS.length) ? i : 0];
	}

	/**
	 * Inserts one cell per object, at the point when given (model coordinates), else at the
	 * object's position, else at a free default place; inside the nested graph's cell when given.
	 */
	public void insertVertices(CGObject[] cogs, Point at, CGObject nested_graph) {
		Object[] cells = new Object[cogs.length];
		int n = editor.getAllVertices().size();
		for (int i = 0; i < cogs.length; i++) {
			TallatecGraphCell cell = new TallatecGraphCell(cogs[i]);
			cell.add(new DefaultPort());
			Map map = createCellAttributes(cogs[i]);
			PositionProperty pos = (PositionProperty) cogs[i].getProperty("position");
			double x = 10 + ((n + i) % 10) * 70, y = 10 + ((n + i) / 10) * 50;
			if (at != null) {
				x = at.getX();
				y = at.getY();
			} else if (pos != null) {
				x = pos.getX();
				y = pos.getY();
			}
			GraphConstants.setBounds(map, new Rectangle2D.Double(x, y, 40, 20));
			cell.getAttributes().applyMap(map);
			cells[i] = cell;
		}
		DefaultGraphCell parent = getGraphCell(nested_graph);
		ParentMap pm = new ParentMap();
		if (parent != null)
			for (Object cell : cells)
				pm.addEntry(cell, parent);
		getGraphLayoutCache().insert(cells, null, null, pm, null);
		updateSplitVertices();
	}

	/** inserts one edge cell per connection whose two ends are shown */
	public void insertEdges(Vector edges) {
		Vector cells = new Vector();
		ConnectionSet cs = new ConnectionSet();
		Map attributes = new Hashtable();
		for (Object o : edges) {
			CGObjectConnection cnx = (CGObjectConnection) o;
			DefaultGraphCell source = getGraphCell(cnx.getSource());
			DefaultGraphCell target = getGraphCell(cnx.getTarget());
			if (source == null || target == null)
				continue;
			TallatecEdgeGraphCell edge = new TallatecEdgeGraphCell(cnx);
			attributes.put(edge, createCellAttributes(cnx));
			cs.connect(edge, source.getChildAt(0), target.getChildAt(0));
			cells.addElement(edge);
		}
		getGraphLayoutCache().insert(cells.toArray(), attributes, cs, null, null);
	}

	/** rebuilds the look of the cells of the objects */
	public void refresh(Vector objects) {
		Map updates = new Hashtable();
		for (Object o : objects) {
			DefaultGraphCell cell = getGraphCell((CGObject) o);
			if (cell == null)
				continue;
			Map map = createCellAttributes((CGObject) o);
			if (cell instanceof TallatecGraphCell) {
				cell.setUserObject(o.toString());
				if (cell.getChildCount() > 1)
					addGroupAttributes(map);
			}
			updates.put(cell, map);
		}
		editUnrecorded(updates);
	}

	/** a change of the look only, which undo leaves alone */
	protected void editUnrecorded(Map updates) {
		undoManager.pause();
		getGraphLayoutCache().edit(updates, null, null, null);
		undoManager.restart();
	}

	/** a thick border of the color on the cells of the objects */
	public void highlight(Vector objects, Color color) {
		Map updates = new Hashtable();
		for (Object o : objects) {
			DefaultGraphCell cell = getGraphCell((CGObject) o);
			if (cell == null)
				continue;
			Map map = new Hashtable();
			if (cell instanceof TallatecEdgeGraphCell)
				GraphConstants.setLineColor(map, color);
			else
				GraphConstants.setBorderColor(map, color);
			GraphConstants.setLineWidth(map, 3);
			updates.put(cell, map);
		}
		editUnrecorded(updates);
	}

	/** connects the objects of two ports through the first connection handler that accepts them */
	public void connect(Port source, Port target) {
		CGObject cog1 = getCGObject(getModel().getParent(source));
		CGObject cog2 = getCGObject(getModel().getParent(target));
		if (cog1 == null || cog2 == null)
			return;
		CGObjectConnection cnx = editor.createConnection(cog1, cog2);
		if (cnx != null) {
			Vector v = new Vector();
			v.addElement(cnx);
			insertEdges(v);
		}
	}

	/** true when a connection handler accepts an edge between the objects of the two ports */
	public boolean acceptsConnection(PortView source, PortView target) {
		if (source == null || target == null)
			return false;
		CGObject cog1 = getCGObject(source.getParentView().getCell());
		CGObject cog2 = getCGObject(target.getParentView().getCell());
		return cog1 != null && cog2 != null && editor.acceptConnection(cog1, cog2);
	}

	// ============================ cells under a location ============================

	/**
	 * The last cell of the kind met while cycling through the cells under (x, y); nested cells
	 * come after the cells that contain them. kind 0: vertex, 1: nested graph (nature 5), 2: edge.
	 */
	protected Object getLastCellForLocation(double x, double y, int kind) {
		Object first = getNextCellForLocation(null, x, y), found = null;
		Object cell = first;
		while (cell != null) {
			CGObject cog = getCGObject(cell);
			if ((kind == 0 && cell instanceof TallatecGraphCell) || (kind == 2 && cell instanceof TallatecEdgeGraphCell)
					|| (kind == 1 && cell instanceof TallatecGraphCell && cog.getNature() == 5))
				found = cell;
			cell = getNextCellForLocation(cell, x, y);
			if (cell == first)
				break;
		}
		return found;
	}

	public Object getLastCellForLocation(double x, double y) {
		return getLastCellForLocation(x, y, 0);
	}

	public Object getLastNestedGraphCellForLocation(double x, double y) {
		return getLastCellForLocation(x, y, 1);
	}

	public Object getLastEdgeForLocation(double x, double y) {
		return getLastCellForLocation(x, y, 2);
	}

	/**
	 * The popup of the editor for the object under the mouse, the nested graph holding it and the
	 * edge under the mouse.
	 */
	public JPopupMenu createPopupMenu(Point pt, Object edgeCell, Object nestedGraphCell, Object cell) {
		CGObject focused = getCGObject(cell), nested_graph = getCGObject(nestedGraphCell);
		CGObjectConnection cnx = (CGObjectConnection) getCGObject(edgeCell);
		return editor.createPopupMenu(focused, nested_graph, cnx, pt);
	}

	// ============================ split bar ============================

	public boolean splitOn() {
		return splitOn;
	}

	public void setSplitOn(boolean on) {
		splitOn = on;
	}

	public int getSplitOrientation() {
		return splitOrientation;
	}

	public void setSplitOrientation(int orientation) {
		splitOrientation = orientation;
	}

	public int getSplitCoord() {
		return splitCoord;
	}

	public void setSplitCoord(int coord) {
		splitCoord = coord;
	}

	/** true when the vertex lies after the split bar */
	protected boolean afterSplit(Object cell) {
		Rectangle2D r = getCellBounds(cell);
		// a rule with no split coordinate (empty when shown) is all hypothesis
		if (r == null || splitCoord < 0)
			return false;
		return (splitOrientation == SwingConstants.HORIZONTAL ? r.getY() : r.getX()) > splitCoord;
	}

	/** the objects of the top level vertices after (conclusion) or before the split bar */
	public Vector getSplitVertices(boolean after) {
		Vector v = new Vector();
		for (Object cell : getRoots())
			if (cell instanceof TallatecGraphCell && (!splitOn || afterSplit(cell) == after))
				v.addElement(((TallatecGraphCell) cell).getCGObject());
		return v;
	}

	/**
	 * Marks the top level vertices after the bar as CONCLUSION and the others not, and has the
	 * editor's factories update their look.
	 */
	public void updateSplitVertices() {
		if (!splitOn)
			return;
		Vector changed = new Vector();
		for (Object cell : getRoots()) {
			if (!(cell instanceof TallatecGraphCell))
				continue;
			CGObject cog = ((TallatecGraphCell) cell).getCGObject();
			boolean conclusion = afterSplit(cell);
			if (Boolean.valueOf(conclusion).equals(cog.getPropertyValue("CONCLUSION")))
				continue;
			cog.addProperty(new BooleanProperty("CONCLUSION", conclusion, null));
			editor.updateCGObject(cog);
			changed.addElement(cog);
		}
		if (changed.size() > 0)
			refresh(changed);
	}

	/** draws the split line at coord (model coordinates) with the colors in XOR mode */
	public void paintSplitLine(Color fg, Color bg, Graphics g, int orientation, int coord, int width) {
		g.setColor(fg);
		g.setXORMode(bg);
		int c = (int) (coord * getScale());
		for (int i = 0; i < width; i++) {
			if (orientation == SwingConstants.HORIZONTAL)
				g.drawLine(0, c + i, getWidth(), c + i);
			else
				g.drawLine(c + i, 0, c + i, getHeight());
		}
		g.setPaintMode();
	}

	public void paint(Graphics g) {
		super.paint(g);
		if (splitOn && splitCoord >= 0)
			paintSplitLine(Color.gray, getBackground(), g, splitOrientation, splitCoord, 2);
	}

	// ============================ drop of hierarchy nodes ============================

	/**
	 * Accepts the objects dragged from the trees: each one that a factory of the editor can drop
	 * is inserted where the mouse is, the others are ignored. Graph cells go on as in JGraph.
	 */
	protected class TallatecTransferHandler extends GraphTransferHandler {
		/**
		 * a cut removes the cells with their edges, as the Delete key does; the cells hold their
		 * descendants already (a port listed twice comes back at Undo without its vertex)
		 */
		protected void exportDone(JComponent comp, Transferable data, int action) {
			if (action == MOVE && data instanceof GraphTransferable)
				getGraphLayoutCache().remove(((GraphTransferable) data).getCells(), false, true);
			super.exportDone(comp, data, action == MOVE ? NONE : action);
		}

		public boolean canImport(JComponent comp, java.awt.datatransfer.DataFlavor[] flavors) {
			for (int i = 0; i < flavors.length; i++)
				if (HierarchyTransferableTreeNode.NODE_FLAVOR.equals(flavors[i]) || DataFlavor.stringFlavor.equals(flavors[i]))
					return true;
			return super.canImport(comp, flavors);
		}

		public boolean importData(JComponent comp, Transferable t) {
			// a text dragged from outside the graphs and trees goes to the editor
			if (!t.isDataFlavorSupported(HierarchyTransferableTreeNode.NODE_FLAVOR) && !t.isDataFlavorSupported(GraphTransferable.dataFlavor)
					&& t.isDataFlavorSupported(DataFlavor.stringFlavor))
				try {
					return editor.dropText((String) t.getTransferData(DataFlavor.stringFlavor));
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}
			if (!t.isDataFlavorSupported(HierarchyTransferableTreeNode.NODE_FLAVOR))
				return super.importData(comp, t);
			try {
				Vector nodes = (Vector) t.getTransferData(HierarchyTransferableTreeNode.NODE_FLAVOR);
				Point pt = getUI().getInsertionLocation();
				if (pt == null)
					pt = new Point(20, 20);
				boolean done = false;
				for (Object node : nodes) {
					CGObject dropped = editor.drop((CGObject) node);
					if (dropped == null)
						continue;
					editor.insertVertex(pt.getX() / getScale(), pt.getY() / getScale(), dropped,
							getCGObject(getLastNestedGraphCellForLocation(pt.getX(), pt.getY())));
					pt = new Point(pt.x + 20, pt.y + 20);
					done = true;
				}
				return done;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
	}

	/** in-place edition goes through the editor's factories; the old label is kept for undo */
	protected static class TallatecGraphModel extends DefaultGraphModel {
		protected TallaTecEditor editor;

		public TallatecGraphModel(TallaTecEditor editor) {
			this.editor = editor;
		}

		public Object valueForCellChanged(Object cell, Object newValue) {
			if (cell instanceof TallatecGraphCell && newValue instanceof String) {
				TallatecGraphCell vertex = (TallatecGraphCell) cell;
				Object old = vertex.getUserObject();
				editor.editInPlace(vertex.getCGObject(), (String) newValue);
				vertex.setUserObject(vertex.getCGObject().toString());
				return old;
			}
			return super.valueForCellChanged(cell, newValue);
		}

		/**
		 * The copies that paste inserts show copies of the objects: a vertex gets the id of a new
		 * object of the editor's factory that updates it, an edge joins the copies of its ends.
		 */
		public Map cloneCells(Object[] cells) {
			Map clones = super.cloneCells(cells);
			Map<CGObject, CGObject> copies = new Hashtable<CGObject, CGObject>();
			for (Object cell : cells)
				if (cell instanceof TallatecGraphCell) {
					CGObject cog = ((TallatecGraphCell) cell).getCGObject(), copy = new CGObject();
					copy.setProperties(cog.cloneEditableProperties());
					for (int i = 0; i < editor.getFactoryCount(); i++)
						if (editor.getFactoryAt(i).canUpdate(cog)) {
							copy.addProperty(editor.getFactoryAt(i).createCGObject().getProperty("ID"));
							break;
						}
					copies.put(cog, copy);
					((TallatecGraphCell) clones.get(cell)).cgo = copy;
				}
			for (Object cell : cells)
				if (cell instanceof TallatecEdgeGraphCell) {
					CGObjectConnection cnx = ((TallatecEdgeGraphCell) cell).cnx;
					CGObjectConnection copy = new CGObjectConnection(copies.containsKey(cnx.getSource()) ? copies
							.get(cnx.getSource()) : cnx.getSource(), copies.containsKey(cnx.getTarget()) ? copies
							.get(cnx.getTarget()) : cnx.getTarget());
					copy.setProperties(cnx.cloneEditableProperties());
					((TallatecEdgeGraphCell) clones.get(cell)).cnx = copy;
				}
			return clones;
		}
	}

	// ============================ look of the vertices ============================

	/** vertices whose vertex_shape is "oval" are drawn as ellipses */
	protected static class TallatecCellViewFactory extends DefaultCellViewFactory {
		protected static final OvalRenderer ovalRenderer = new OvalRenderer();

		protected VertexView createVertexView(Object cell) {
			if (cell instanceof TallatecGraphCell
					&& "oval".equals(((TallatecGraphCell) cell).getCGObject().getPropertyValue("vertex_shape")))
				return new VertexView(cell) {
					public CellViewRenderer getRenderer() {
						return ovalRenderer;
					}
				};
			return super.createVertexView(cell);
		}
	}

	protected static class OvalRenderer extends VertexRenderer {
		public Dimension getPreferredSize() {
			Dimension d = super.getPreferredSize();
			return new Dimension(d.width + d.height, d.height + 4);
		}

		public void paint(Graphics g) {
			Dimension d = getSize();
			Border border = getBorder();
			boolean opaque = isOpaque();
			setBorder(null);
			setOpaque(false);
			if (opaque) {
				g.setColor(getBackground());
				g.fillOval(0, 0, d.width - 1, d.height - 1);
			}
			super.paint(g);
			g.setColor(bordercolor != null ? bordercolor : getForeground());
			g.drawOval(0, 0, d.width - 1, d.height - 1);
			setBorder(border);
			setOpaque(opaque);
		}
	}
}
