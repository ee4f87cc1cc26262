package fr.prineno.rcr.tallatec;

import fr.prineno.rcr.tallatec.appli.EditorManager;
import fr.prineno.rcr.tallatec.appli.EditorMenuFactory;
import fr.prineno.rcr.tallatec.editor.TallatecEdgeGraphCell;
import fr.prineno.rcr.tallatec.editor.TallatecGraphCell;
import fr.prineno.rcr.tallatec.editor.TallatecJGraph;
import fr.prineno.rcr.tallatec.model.CGConnectionHandler;
import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.CGObjectConnection;
import fr.prineno.rcr.tallatec.model.CGObjectFactory;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;
import javax.swing.event.EventListenerList;
import javax.swing.tree.MutableTreeNode;

import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.GraphConstants;
import org.jgraph.graph.ParentMap;

import com.jgraph.layout.JGraphFacade;
import com.jgraph.layout.JGraphLayout;
import com.jgraph.layout.graph.JGraphFRLayout;
import com.jgraph.layout.graph.JGraphSpringLayout;
import com.jgraph.layout.hierarchical.JGraphHierarchicalLayout;

/**
 * Editor of one graph or one type hierarchy. The CGObjects are shown by the cells of a
 * TallatecJGraph, which the constructor of TallatecJGraph attaches to this editor. The factories
 * and connection handlers given to the editor decide what can be inserted, updated, grouped,
 * dropped and connected. The editor is also the anchor of the icons, under "resources/".
 */
public class TallaTecEditor {

	/** title of the editor, shown on its tab */
	protected String title;

	protected TallatecJGraph jgraph;

	protected Vector<CGObjectFactory> factories = new Vector<CGObjectFactory>();
	protected Vector<CGConnectionHandler> cnxHandlers = new Vector<CGConnectionHandler>();

	protected EventListenerList listenerList = new EventListenerList();

	/** removed vertices by id, until they come back in the graph (undo) */
	protected Hashtable<String, CGObject> remove_history = new Hashtable<String, CGObject>();

	protected boolean grid = false;
	protected boolean selectable = true;
	/** a partial editor shows a graph that is not a root graph */
	protected boolean partial = false;
	protected boolean pinned = false;
	/** id of the nesting type of the edited nested graph, or null */
	protected String ontologic_dimension = null;

	protected Color mnemonicColor = null;
	protected char mnemonic = ' ';

	public TallaTecEditor(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	/** called by the TallatecJGraph built on this editor */
	public void setComponent(TallatecJGraph jgraph) {
		this.jgraph = jgraph;
		jgraph.setGridVisible(grid);
		setSelectable(selectable);
		setPartial(partial);
	}

	/** the TallatecJGraph of the editor */
	public Component getComponent() {
		return jgraph;
	}

	// ============================ factories and connections ============================

	public void addFactory(CGObjectFactory factory) {
		factories.addElement(factory);
	}

	public void addConnectionHandler(CGConnectionHandler handler) {
		cnxHandlers.addElement(handler);
	}

	public int getFactoryCount() {
		return factories.size();
	}

	public CGObjectFactory getFactoryAt(int i) {
		return factories.elementAt(i);
	}

	/** the first factory that can update the object does it; the object is returned */
	public CGObject updateCGObject(CGObject cog) {
		for (CGObjectFactory factory : factories)
			if (factory.canUpdate(cog))
				return factory.updateCGObject(cog);
		return cog;
	}

	/** the first connection handler that can update the connection does it */
	public CGObject updateCGObjectConnection(CGObjectConnection cnx) {
		for (CGConnectionHandler handler : cnxHandlers)
			if (handler.canUpdate(cnx))
				return handler.updateCGObjectConnection(cnx);
		return cnx;
	}

	/** true when a connection handler accepts a connection from source to target */
	public boolean acceptConnection(CGObject source, CGObject target) {
		for (CGConnectionHandler handler : cnxHandlers)
			if (handler.acceptConnection(source, target))
				return true;
		return false;
	}

	/** the connection built by the first handler that accepts the two objects, or null */
	public CGObjectConnection createConnection(CGObject source, CGObject target) {
		for (CGConnectionHandler handler : cnxHandlers)
			if (handler.acceptConnection(source, target))
				return handler.createCGObjectConnection(source, target);
		return null;
	}

	/** the object given by the first factory that accepts a drop of cog, or null */
	public CGObject drop(CGObject cog) {
		for (CGObjectFactory factory : factories)
			if (factory.acceptDropAction() && factory.canDrop(cog))
				return factory.drop(cog);
		return null;
	}

	/** in-place edition of a vertex label by the first factory that accepts the value */
	public String editInPlace(CGObject cog, String value) {
		for (CGObjectFactory factory : factories)
			if (factory.acceptEditInPlace(cog, value))
				return factory.editInPlace(cog, value);
		return value;
	}

	public boolean acceptGroupingAction() {
		for (CGObjectFactory factory : factories)
			if (factory.acceptGroupingAction())
				return true;
		return false;
	}

	/** a graph editor can always be zoomed */
	public boolean acceptZoomAction() {
		return jgraph != null;
	}

	// ============================ insertion ============================

	/** inserts a vertex at its stored position, at the top level */
	public void insertVertex(CGObject cog) {
		jgraph.insertVertices(new CGObject[] { cog }, null, null);
	}

	/** inserts a new object of the factory at the point (view coordinates) */
	public CGObject insertVertex(CGObjectFactory factory, Point pt) {
		if (pt == null)
			pt = new Point(30, 30);
		CGObject cog = factory.createCGObject();
		double x = pt.getX() / getScale(), y = pt.getY() / getScale();
		insertVertex(x, y, cog, jgraph.getCGObject(jgraph.getLastNestedGraphCellForLocation(pt.getX(), pt.getY())));
		return cog;
	}

	/** inserts a new object of the num-th factory, counted from 1, at the point */
	public CGObject insertVertex(int num, Point pt) {
		return insertVertex(getFactoryAt(num - 1), pt);
	}

	/** inserts a vertex at (x, y) in model coordinates, inside the nested graph when given */
	public void insertVertex(double x, double y, CGObject cog, CGObject nested_graph) {
		jgraph.insertVertices(new CGObject[] { cog }, new Point((int) x, (int) y), nested_graph);
	}

	public void insertVertices(Vector vertices) {
		insertVertices(vertices, null);
	}

	/** inserts vertices at their stored positions, inside the nested graph when given */
	public void insertVertices(Vector vertices, CGObject nested_graph) {
		jgraph.insertVertices((CGObject[]) vertices.toArray(new CGObject[vertices.size()]), null, nested_graph);
	}

	/** inserts connections between vertices of the editor; the others are skipped */
	public void insertEdges(Vector edges) {
		jgraph.insertEdges(edges);
	}

	// ============================ grouping ============================

	/** groups the selection into the object made by the first factory able to group it */
	public void group() {
		Vector selected = getSelectedObjects();
		for (CGObjectFactory factory : factories) {
			if (!factory.acceptGroupingAction() || !factory.canGroup(selected))
				continue;
			CGObject container = factory.group(selected);
			if (container != null) {
				if (jgraph.getGraphCell(container) == null) {
					Rectangle2D r = jgraph.getCellBounds(jgraph.getSelectionCells());
					insertVertex(r.getX(), r.getY(), container, null);
				}
				group(container, selected);
				// a graph holds concepts and relations only: a nested graph made at its top level goes into a concept
				if (container.getNature() == 5 && jgraph.getModel().getParent(jgraph.getGraphCell(container)) == null) {
					select(container);
					group();
				}
				return;
			}
		}
	}

	/** the cells of the children become children of the container's cell */
	public void group(CGObject container, Vector children) {
		DefaultGraphCell group = jgraph.getGraphCell(container);
		if (group == null)
			return;
		ParentMap pm = new ParentMap();
		for (Object child : children) {
			DefaultGraphCell cell = jgraph.getGraphCell((CGObject) child);
			if (cell != null && cell != group)
				pm.addEntry(cell, group);
		}
		Map attributes = new Hashtable();
		attributes.put(group, jgraph.addGroupAttributes(new Hashtable()));
		jgraph.getGraphLayoutCache().edit(attributes, null, pm, null);
	}

	/** moves the vertices by (dx, dy) */
	public void move(Vector vertices, int dx, int dy) {
		Map updates = new Hashtable();
		for (Object o : vertices) {
			DefaultGraphCell cell = jgraph.getGraphCell((CGObject) o);
			Rectangle2D r = (cell == null) ? null : GraphConstants.getBounds(cell.getAttributes());
			if (r == null)
				continue;
			Map map = new Hashtable();
			GraphConstants.setBounds(map, new Rectangle2D.Double(r.getX() + dx, r.getY() + dy, r.getWidth(), r.getHeight()));
			updates.put(cell, map);
		}
		jgraph.getGraphLayoutCache().edit(updates, null, null, null);
	}

	/**
	 * Arranges the graph with "spring_layout", "springembedded" (force directed),
	 * "sugiyama_horizontal" or "sugiyama_vertical" (layered, left to right or top down). Another
	 * name does nothing.
	 */
	public void arrange(String algo_name) {
		JGraphLayout layout = null;
		if (algo_name.equals("spring_layout"))
			layout = new JGraphSpringLayout();
		else if (algo_name.equals("springembedded"))
			layout = new JGraphFRLayout();
		else if (algo_name.startsWith("sugiyama_")) {
			JGraphHierarchicalLayout h = new JGraphHierarchicalLayout();
			h.setOrientation(algo_name.equals("sugiyama_horizontal") ? SwingConstants.WEST : SwingConstants.NORTH);
			layout = h;
		}
		if (layout == null || jgraph.getRoots().length == 0)
			return;
		JGraphFacade facade = new JGraphFacade(jgraph);
		layout.run(facade);
		// the result is moved back to the origin so that no vertex lies at a negative place
		Map nested = facade.createNestedMap(true, true);
		jgraph.getGraphLayoutCache().edit(nested);
	}

	// ============================ update and removal ============================

	public void refresh(CGObject cog) {
		Vector v = new Vector();
		v.addElement(cog);
		refresh(v);
	}

	/** rebuilds the look and the label of the cells of the objects */
	public void refresh(Vector objects) {
		jgraph.refresh(objects);
	}

	public void remove(CGObject cog) {
		Vector v = new Vector();
		v.addElement(cog);
		remove(v);
	}

	/** removes the cells of the objects with their connections */
	public void remove(Vector objects) {
		Vector cells = new Vector();
		for (Object o : objects) {
			DefaultGraphCell cell = jgraph.getGraphCell((CGObject) o);
			if (cell != null)
				cells.addElement(cell);
		}
		jgraph.getGraphLayoutCache().remove(cells.toArray(), true, true);
	}

	/** removes every cell */
	public void clear() {
		jgraph.getGraphLayoutCache().remove(jgraph.getRoots(), true, true);
	}

	/** records a removed vertex */
	public void addRemoveHistory(CGObject cog) {
		if (cog.getId() != null && !(cog instanceof CGObjectConnection))
			remove_history.put(cog.getId(), cog);
	}

	/** the vertices removed from the editor by id, less those back in the graph */
	public Hashtable getRemovedHistory() {
		for (CGObject cog : getAllVertices())
			if (cog.getId() != null)
				remove_history.remove(cog.getId());
		return remove_history;
	}

	// ============================ reading back ============================

	/** every object shown, vertices and connections, at any depth */
	public Vector getAll() {
		Vector v = new Vector();
		for (Object cell : jgraph.getDescendants(jgraph.getRoots()))
			if (jgraph.getCGObject(cell) != null)
				v.addElement(jgraph.getCGObject(cell));
		return v;
	}

	public Vector<CGObject> getAllVertices() {
		Vector<CGObject> v = new Vector<CGObject>();
		for (Object cell : jgraph.getDescendants(jgraph.getRoots()))
			if (cell instanceof TallatecGraphCell)
				v.addElement(((TallatecGraphCell) cell).getCGObject());
		return v;
	}

	public Vector getAllEdges() {
		Vector v = new Vector();
		for (Object cell : jgraph.getDescendants(jgraph.getRoots()))
			if (cell instanceof TallatecEdgeGraphCell)
				v.addElement(((TallatecEdgeGraphCell) cell).getCGObject());
		return v;
	}

	/** the vertices before the split bar (the hypothesis of a rule) */
	public Vector getAllTopVertices() {
		return jgraph.getSplitVertices(false);
	}

	/** the vertices after the split bar (the conclusion of a rule) */
	public Vector getAllBottomVertices() {
		return jgraph.getSplitVertices(true);
	}

	/** the top level cells of the graph model */
	public MutableTreeNode[] getTreeNodes() {
		Object[] roots = jgraph.getRoots();
		MutableTreeNode[] nodes = new MutableTreeNode[roots.length];
		System.arraycopy(roots, 0, nodes, 0, roots.length);
		return nodes;
	}

	public Rectangle2D getVertexPosition(CGObject cog) {
		return jgraph.getCellBounds(jgraph.getGraphCell(cog));
	}

	public BufferedImage getImage() {
		return jgraph.getImage(jgraph.getBackground(), 10);
	}

	// ============================ selection and view ============================

	public void select(CGObject cog) {
		Vector v = new Vector();
		v.addElement(cog);
		select(v);
	}

	public void select(Vector objects) {
		Vector cells = new Vector();
		for (Object o : objects) {
			DefaultGraphCell cell = jgraph.getGraphCell((CGObject) o);
			if (cell != null)
				cells.addElement(cell);
		}
		jgraph.setSelectionCells(cells.toArray());
	}

	public int getSelectionCount() {
		return jgraph.getSelectionCount();
	}

	/** the objects of the selected cells, in the selection order */
	public Vector<CGObject> getSelectedObjects() {
		Vector<CGObject> v = new Vector<CGObject>();
		for (Object cell : jgraph.getSelectionCells())
			if (jgraph.getCGObject(cell) != null)
				v.addElement(jgraph.getCGObject(cell));
		return v;
	}

	public CGObject getSelectedObject() {
		Vector<CGObject> v = getSelectedObjects();
		return v.size() > 0 ? v.elementAt(0) : null;
	}

	/** draws the cells of the objects with a thick border of the color */
	public void highlight(Vector objects, Color color) {
		jgraph.highlight(objects, color);
	}

	/** gives back their own look to the highlighted cells */
	public void unHighlight() {
		jgraph.refresh(getAll());
	}

	public void scrollObjectToVisible(CGObject cog) {
		DefaultGraphCell cell = jgraph.getGraphCell(cog);
		if (cell != null)
			jgraph.scrollCellToVisible(cell);
	}

	public void scrollRectToVisible(Rectangle r) {
		jgraph.scrollRectToVisible(r);
	}

	public Rectangle getVisibleRect() {
		return jgraph.getVisibleRect();
	}

	public double getScale() {
		return jgraph.getScale();
	}

	public void setScale(double scale) {
		jgraph.setScale(scale);
	}

	// ============================ settings ============================

	public void setGrid(boolean grid) {
		this.grid = grid;
		if (jgraph != null)
			jgraph.setGridVisible(grid);
	}

	public void setSelectable(boolean selectable) {
		this.selectable = selectable;
		if (jgraph != null) {
			jgraph.setSelectionEnabled(selectable);
			jgraph.setPortsVisible(selectable);
		}
	}

	/** the color and letter that mark the editor's tab */
	public void setMnemonic(Color color, char c) {
		mnemonicColor = color;
		mnemonic = c;
	}

	public Color getMnemonicColor() {
		return mnemonicColor;
	}

	public char getMnemonic() {
		return mnemonic;
	}

	public boolean isPartial() {
		return partial;
	}

	/** a partial editor has a grey background */
	public void setPartial(boolean partial) {
		this.partial = partial;
		if (jgraph != null)
			jgraph.setBackground(partial ? Color.lightGray : Color.white);
	}

	public String getOntologic_dimension() {
		return ontologic_dimension;
	}

	public void setOntologic_dimension(String dimension) {
		ontologic_dimension = dimension;
	}

	public boolean isPinned() {
		return pinned;
	}

	public void setPinned(boolean pinned) {
		this.pinned = pinned;
	}

	/**
	 * Shows the split bar of a rule: orientation 0 splits at the ordinate coord (hypothesis
	 * above), 1 at the abscissa coord (hypothesis on the left).
	 */
	public void setSplitOn(int orientation, int coord) {
		jgraph.setSplitOn(true);
		jgraph.setSplitOrientation(orientation == 0 ? SwingConstants.HORIZONTAL : SwingConstants.VERTICAL);
		jgraph.setSplitCoord(coord);
		jgraph.repaint();
	}

	// ============================ program ============================

	/** the vocabulary that the edited objects take their types from: the program's */
	public CGObject getVocabulary() {
		return EditorManager.instance().getVocabulary();
	}

	/** the popup of the editor for the object under the mouse, its nested graph and the edge there */
	public JPopupMenu createPopupMenu(CGObject focused, CGObject nested_graph, CGObjectConnection cnx, Point pt) {
		return EditorMenuFactory.instance().createPopupMenu(this, focused, nested_graph, cnx, pt);
	}

	/** a text dropped on the editor; true when it is taken (the program takes none) */
	public boolean dropText(String text) {
		return false;
	}

	// ============================ listeners ============================

	/** adds a listener once */
	public void addListener(TallatecEditorListener l) {
		for (TallatecEditorListener old : listenerList.getListeners(TallatecEditorListener.class))
			if (old == l)
				return;
		listenerList.add(TallatecEditorListener.class, l);
	}

	public void fireEditorChanged(boolean selection) {
		for (TallatecEditorListener l : listenerList.getListeners(TallatecEditorListener.class))
			l.editorChanged(selection);
	}

	/** tells the listeners that the tab of this editor, known under id, is being closed */
	public void fireEditorClosed(String id) {
		for (TallatecEditorListener l : listenerList.getListeners(TallatecEditorListener.class))
			l.editorClosed(id);
	}
}
