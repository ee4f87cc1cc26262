/*
 * Shows domain objects as an editable JGraph diagram, wrapping each DisplayedVertex in a
 * TallatecGraphCell and each DisplayedEdge in a TallatecEdgeGraphCell, and hands editing decisions
 * to registered factories and connection handlers. The constructor builds the component, model,
 * listeners and default arrangements in initJGraph, then lets the subclass's init register its
 * factories and handlers, and only then decides whether drag and drop are enabled. Subclasses fill
 * the graph in edit() through the insert methods. Where several factories or handlers could answer
 * a question, the first one in registration order that accepts decides. Model and selection
 * changes reach TallatecEditionListeners through graphChanged and selectionGraphChanged, and zoom
 * changes reach ScaleListeners, each through its own listener list.
 */
package fr.prineno.rcr.tallatec2.ui.edition;

import fr.prineno.rcr.tallatec2.kernel.model.CgObject;
import fr.prineno.rcr.tallatec2.kernel.model.IEdge;
import fr.prineno.rcr.tallatec2.ui.action.PasteAction;
import fr.prineno.rcr.tallatec2.ui.action.edit.FactoryInsertAction;
import fr.prineno.rcr.tallatec2.ui.arrangement.GraphArrangement;
import fr.prineno.rcr.tallatec2.ui.arrangement.SpringLayoutArrangement;
import fr.prineno.rcr.tallatec2.ui.arrangement.SugiyamaHorizontalArrangement;
import fr.prineno.rcr.tallatec2.ui.arrangement.SugiyamaVerticalArrangement;
import fr.prineno.rcr.tallatec2.ui.edition.factory.IGObjectFactory;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.DisplayedEdge;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.DisplayedObject;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.DisplayedVertex;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.NestedGraphVertex;
import fr.prineno.rcr.tallatec2.ui.project.ITallatecProject;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.ToolTipManager;
import javax.swing.TransferHandler;
import javax.swing.event.EventListenerList;
import javax.swing.tree.DefaultMutableTreeNode;

import org.jgraph.graph.AttributeMap;
import org.jgraph.graph.ConnectionSet;
import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.DefaultGraphModel;
import org.jgraph.graph.DefaultPort;
import org.jgraph.graph.GraphConstants;
import org.jgraph.graph.GraphLayoutCache;
import org.jgraph.graph.GraphModel;
import org.jgraph.graph.ParentMap;
import org.jgraph.graph.Port;

/**
 * Wrapper for JGraph component.
 * 
 */
public abstract class JGraphEdition extends Edition {


    // ////
    // Attributes
    // ////

    /** Graphical rendering */
    protected boolean selectable = true;
    protected boolean editable = true;
    /**
     * Controls only whether the grid is drawn; snapping to the grid is switched on unconditionally
     * in initJGraph.
     */
    protected boolean grid = false;
    protected boolean pinned = false;

    /** the edited object is shown anew: its cells going and coming back change nothing */
    protected boolean replacing = false;

    /** Listeners */
    protected javax.swing.event.EventListenerList listenerList = new javax.swing.event.EventListenerList();
    /**
     * Kept apart from listenerList so that fireScaleChanged walks only scale listeners and
     * fireEditorChanged only edition listeners.
     */
    protected javax.swing.event.EventListenerList scaleListenerList = new javax.swing.event.EventListenerList();

    /**
     * Created in initJGraph and attached to the model as its undoable-edit listener, so it stays
     * null only until the constructor has run initJGraph.
     */
    protected TallatecUndoManager undoManager = null;

    /** JGraph */
    protected TallatecJGraph jgraph = null;

    /** Arrangements */
    protected java.util.Hashtable<String, GraphArrangement> arrangements = new java.util.Hashtable<String, GraphArrangement>();

    /**
     * Vertices removed from the graph, keyed by vertex id; a later entry with the same id replaces
     * the earlier one, and edges are never recorded.
     */
    protected java.util.Hashtable<String, DisplayedObject> remove_history = new java.util.Hashtable<String, DisplayedObject>();

    // ////
    // Engines
    // ////

    /** Factories */
    protected java.util.ArrayList<IGObjectFactory> factories = new ArrayList<IGObjectFactory>();
    /**
     * Connection handlers, consulted in registration order by acceptConnection, createConnection,
     * updatedCnx and the drag and drop checks.
     */
    protected java.util.ArrayList<CGConnectionHandler> cnxHandlers = new java.util.ArrayList<CGConnectionHandler>();

    public JGraphEdition(ITallatecProject prj, CgObject container,
            CgObject editedObject, boolean partial) {
        super(prj, container, editedObject);
        // Set before initJGraph because the background colour chosen there depends on isPartial().
        this.partial = partial;
        initJGraph();
        init();
        // The factories and connection handlers that decide drag and drop are known only now.
        jgraph.setDragEnabled(acceptDragAction());
        jgraph.setDropEnabled(acceptDropAction());
    }

    /**
     * Fills the graph from editedObject; replaceEditedObject calls it after the graph and the
     * removal history are emptied, while graphChanged is muted.
     */
    public abstract void edit();

    // ////
    // init() : initialize the Graph Editor
    // ////
    protected abstract void init();

    /**
     * The old cells are cleared before edit() repopulates the graph, so nothing from the previous
     * object survives the reload. The listeners are not told of the cells on the way: a type tree
     * would save the edition half shown into the vocabulary.
     */
    public void replaceEditedObject(CgObject editedObject) {
        // Assigned before edit() runs so that the subclass reads the new object when it
        // repopulates.
        this.editedObject = editedObject;
        replacing = true;
        // The finally block resets the flag even when edit() throws; left set, every later
        // graphChanged would return early and the edition would never be marked dirty again.
        try {
            this.jgraph.clear();
            // Without this, vertices removed while showing the previous object would still be
            // reported as removed for the new one.
            this.clearRemoveHistory();
            this.edit();
        } finally {
            replacing = false;
        }
    }

    // ////////////////////////////////////////////
    //
    // General Graphical methods
    //
    // ////////////////////////////////////////////

    // ////
    // initJGraph() : initialize the JGraph
    // ////
    protected void initJGraph() {

        // The component receives the project and this edition, and later calls back into it, for
        // example to refresh cells after an in-place edit.
        jgraph = new TallatecJGraph(project, this);

        // This intercepts in-place label edits. Only TallatecGraphCell values are handled; any other
        // cell returns null and keeps its value.
        GraphModel gmodel = new DefaultGraphModel() {
            // The matching factory handles the new text, but the label shown is then rebuilt by
            // refresh from the vertex's displayText rather than taken from newValue.
            public Object valueForCellChanged(Object cell, Object newValue) {
                if (cell instanceof TallatecGraphCell) {
                    newValue = editInPlace(((TallatecGraphCell) cell).getDisplayedVertex(), newValue);
                    DefaultMutableTreeNode node = (DefaultMutableTreeNode) cell;
                    // Read before refresh, because refresh overwrites the user object with the
                    // regenerated label; the old label is what the method returns to the model.
                    Object oldValue = node.getUserObject();

                    refresh((TallatecGraphCell) cell);

                    return oldValue;
                }
                return null;
            }

            // Pasted copies show copies of the objects: a vertex gets a new id from the factory
            // that drops it, an edge joins the copies of its ends.
            public Map cloneCells(Object[] cells) {
                // Vertices are handled in a first pass so that the copies map is complete before
                // the second pass reconnects the edge copies.
                Map clones = super.cloneCells(cells);
                Map<DisplayedVertex, DisplayedVertex> copies = new java.util.HashMap<DisplayedVertex, DisplayedVertex>();
                for (Object cell : cells) {
                    if (cell instanceof TallatecGraphCell && clones.get(cell) instanceof TallatecGraphCell) {
                        DisplayedVertex vertex = ((TallatecGraphCell) cell).getDisplayedVertex();
                        // drop() gives the copy from the first factory that accepts drops and can
                        // drop this vertex; when no factory qualifies, a plain clone of the vertex
                        // is used.
                        DisplayedVertex copy = drop(vertex);
                        if (copy == null) {
                            copy = (DisplayedVertex) vertex.clone();
                        }
                        copies.put(vertex, copy);
                        ((TallatecGraphCell) clones.get(cell)).vertex = copy;
                        ((TallatecGraphCell) clones.get(cell)).setUserObject(copy.displayText(project));
                    }
                }
                for (Object cell : cells) {
                    if (cell instanceof TallatecEdgeGraphCell && clones.get(cell) instanceof TallatecEdgeGraphCell) {
                        DisplayedEdge edge = ((TallatecEdgeGraphCell) cell).getEdge();
                        DisplayedEdge copy = (DisplayedEdge) edge.clone();
                        // An end that was not among the copied cells is kept as it is: copying A,
                        // B and edge A→B yields A'→B', while copying A and edge A→C yields A'→C.
                        copy.remap(copies.containsKey(edge.getSource()) ? copies.get(edge.getSource()) : edge.getSource(),
                                copies.containsKey(edge.getTarget()) ? copies.get(edge.getTarget()) : edge.getTarget());
                        ((TallatecEdgeGraphCell) clones.get(cell)).edge = copy;
                    }
                }
                return clones;
            }
        };

        jgraph.setModel(gmodel);
        // The layout cache is partial: it shows the cells inserted through it, and it can hide the
        // cells of a folded nested graph (a cache that shows every model cell folds nothing).
        jgraph.setGraphLayoutCache(new GraphLayoutCache(gmodel, new TallatecCellViewFactory(), true));

        jgraph.setAntiAliased(true);

        // Both lists are still empty here, so these calls give false; the constructor computes
        // both flags again once init() has registered its factories and handlers.
        jgraph.setDragEnabled(acceptDragAction());
        jgraph.setDropEnabled(acceptDropAction());

        // Cells may be dragged into a group but never out of one.
        jgraph.setMoveOutOfGroups(false);
        jgraph.setMoveIntoGroups(true);




        // Folding a nested graph therefore leaves the size of its enclosing group unchanged.
        jgraph.getGraphLayoutCache().setResizesParentsOnCollapse(false);
        jgraph.setName(this.getTitle());
        // The component listens to its own model and selection model, so changes made through the
        // layout cache reach it.
        jgraph.getModel().addGraphModelListener(jgraph);
        jgraph.getSelectionModel().addGraphSelectionListener(jgraph);
        jgraph.setMarqueeHandler(new TallatecMouseHandler(project, this.jgraph));

        // Ports are shown only when the edition is selectable; like selection at the end of this
        // method, this reads the flag once, here.
        jgraph.setPortsVisible(this.isSelectable());
        jgraph.setGridEnabled(true);
        jgraph.setGridVisible(this.isGrid());
        // Snapping is active whether or not the grid is drawn, with a 10-unit grid.
        jgraph.setGridSize(Double.valueOf(10));
        // Hit-testing tolerance, in pixels, used when picking cells under the mouse.
        jgraph.setTolerance(2);

        // Accept edits if click on another cell
        jgraph.setInvokesStopCellEditing(true);
        // Cloning lets dragged or pasted cells be copied; those copies go through the cloneCells
        // override above.
        jgraph.setCloneable(true);
        // An edge dropped anywhere on a vertex attaches to that vertex's default port instead of
        // requiring a hit on the port itself.
        jgraph.setJumpToDefaultPort(true);

        // A partial edition is shown on a light grey background, a full one on white.
        jgraph.setBackground(this.isPartial() ? Color.lightGray : Color.white);

        javax.swing.ToolTipManager.sharedInstance().registerComponent(jgraph);
        // The shared ToolTipManager is global, so this 1000 ms delay applies to every tooltip in
        // the application, not only to this graph.
        javax.swing.ToolTipManager.sharedInstance().setInitialDelay(1000);

        // Gaining or losing focus is reported as a selection change so that listeners and project
        // actions follow the edition that has focus.
        jgraph.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                selectionGraphChanged();
            }

            public void focusGained(FocusEvent e) {
                selectionGraphChanged();
            }
        });

        undoManager = new TallatecUndoManager(jgraph);

        // KeyListener for delete, copy, paste and cut actions
        jgraph.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {

                // delete
                if (e.getKeyCode() == KeyEvent.VK_DELETE && jgraph.isEditable()) {
                    // Remove Selected Cells from Graph
                    Object[] selected = jgraph.getSelectionCells();
                    jgraph.removeCellsAndEdges(selected);

                }
                // copy
                else if ((e.getKeyCode() == KeyEvent.VK_C || e.getKeyCode() == KeyEvent.VK_INSERT) && (e.getModifiersEx() & KeyEvent.CTRL_DOWN_MASK) != 0) {
                    TransferHandler.getCopyAction().actionPerformed(new ActionEvent(jgraph, e.getID(), "copy-command"));
                    PasteAction.setPaste(true);
                }
                // paste
                else if ((e.getKeyCode() == KeyEvent.VK_V && (e.getModifiersEx() & KeyEvent.CTRL_DOWN_MASK) != 0 || (e.getKeyCode() == KeyEvent.VK_INSERT && (e.getModifiersEx() & KeyEvent.SHIFT_DOWN_MASK) != 0))
                        && jgraph.isEditable()) {
                    // Clears the UI's insertion location before the standard paste action runs.
                    jgraph.getUI().setInsertionLocation(null);
                    TransferHandler.getPasteAction().actionPerformed(new ActionEvent(jgraph,
                            e.getID(), "paste-command"));
                }
                // cut
                else if (e.getKeyCode() == KeyEvent.VK_X && (e.getModifiersEx() & KeyEvent.CTRL_DOWN_MASK) != 0
                        && jgraph.isEditable()) {
                    TransferHandler.getCutAction().actionPerformed(new ActionEvent(jgraph,
                            e.getID(), "cut-command"));
                    // Cut also raises the paste flag, like copy.
                    PasteAction.setPaste(true);
                }
            }
        });

        jgraph.addMouseWheelListener(new MouseWheelListener() {
            public void mouseWheelMoved(MouseWheelEvent e) {
                if (e.isControlDown()) {
                    if (e.getScrollType() == MouseWheelEvent.WHEEL_UNIT_SCROLL) {
                        // Each wheel unit changes the zoom by 0.01: at scale 1.0, three units down
                        // (getUnitsToScroll() == 3) gives 0.97, three units up gives 1.03.
                        jgraph.setScale(jgraph.getScale() - 0.01 * e.getUnitsToScroll());
                    }
                    // Ctrl+wheel is consumed even for block scrolling, where the zoom stays
                    // unchanged, so the view never scrolls while Ctrl is held.
                    e.consume();
                } else {
                    // Without Ctrl the event goes to the parent container, which does the
                    // scrolling.
                    jgraph.getParent().dispatchEvent(e);
                }
            }
        });

        // From here on every model change is recorded as an undoable edit.
        gmodel.addUndoableEditListener(undoManager);

        jgraph.cancelEditing();

        jgraph.addMouseListener(new NestedGraphFoldingManager());
        jgraph.addMouseListener(new EditInPlaceManager());

        // Read once; setSelectable later only changes the stored flag, which the insert methods
        // still consult to clear the selection.
        jgraph.setSelectionEnabled(this.isSelectable());

        // Arrangements are stored by name, so arrange(name) finds each of these and a later one
        // with the same name replaces it.
        this.addArrangement(new SpringLayoutArrangement());
        this.addArrangement(new SugiyamaHorizontalArrangement());
        this.addArrangement(new SugiyamaVerticalArrangement());
    }

    /**
     * Only vertices that have an id are recorded; edges and id-less vertices are ignored.
     */
    public void addRemoveHistory(DisplayedObject cog) {
        if (cog instanceof DisplayedVertex
                && ((DisplayedVertex) cog).getId() != null) {
            this.remove_history.put(((DisplayedVertex) cog).getId(), cog);
        }
    }

    /**
     * Entries whose id is back in the graph (a vertex removed and then restored, for example) are
     * dropped first, so the table returned lists only vertices still absent; it is the live field,
     * not a copy.
     */
    public java.util.Hashtable<String, DisplayedObject> getRemovedHistory() {
        for (DisplayedVertex vertex : this.jgraph.getAllVertices()) {
            if (this.remove_history.get(vertex.getId()) != null) {
                this.remove_history.remove(vertex.getId());
            }
        }
        return this.remove_history;
    }

    /**
     * Also called by replaceEditedObject before each reload.
     */
    public void clearRemoveHistory() {
        this.remove_history.clear();
    }

    public boolean isPartial() {
        return partial;
    }

    public void setPartial(boolean partial) {
        this.partial = partial;
    }

    /**
     * Rebuilds the attributes and label of one cell and applies them through the layout cache, so
     * the change passes through the model and is undoable; any other kind of cell yields an empty
     * edit.
     */
    protected void refresh(Object cell) {
        java.util.Map updates = new java.util.Hashtable();
        if (cell instanceof TallatecGraphCell) {

            DisplayedVertex dv = ((TallatecGraphCell) cell).getDisplayedVertex();
            java.util.Map map = dv.createCellAttributes(project, ((TallatecGraphCell) cell));
            ((TallatecGraphCell) cell).setUserObject(dv.displayText(project));
            updates.put(cell, map);
        } else if (cell instanceof TallatecEdgeGraphCell) {
            DisplayedEdge de = ((TallatecEdgeGraphCell) cell).getEdge();
            java.util.Map map = de.createEdgeCellAttributes(project, (TallatecEdgeGraphCell) cell);
            ((TallatecEdgeGraphCell) cell).setUserObject(((TallatecEdgeGraphCell) cell).getEdge().displayText(project) + "");
            updates.put(cell, map);
        }
        jgraph.getGraphLayoutCache().edit(updates, null, null, null);
    }

    /**
     * Like refresh(Object) for a vertex cell, but also shifts the cell's current bounds while
     * keeping its size: bounds (100, 50, 80, 30) with dx = 10 and dy = -5 become (110, 45, 80,
     * 30). The vertex's stored x and y are left unchanged.
     */
    public void refresh(TallatecGraphCell cell, int dx, int dy) {
        java.util.Map updates = new java.util.Hashtable();
        java.util.Map map = cell.getDisplayedVertex().createCellAttributes(project, cell);
        cell.setUserObject(cell.getDisplayedVertex().displayText(project));

        Rectangle2D currentBounds = jgraph.getCellBounds(cell);
        GraphConstants.setBounds(map,
                        new Rectangle2D.Double(
                                currentBounds.getX() + dx,
                                currentBounds.getY() + dy,
                                currentBounds.getWidth(),
                                currentBounds.getHeight()
                        )
        );

        updates.put(cell, map);
        jgraph.getGraphLayoutCache().edit(updates, null, null, null);
    }

    /**
     * Wraps the object in a one-element list for refresh(ArrayList).
     */
    public void refresh(DisplayedObject dobj) {
        ArrayList<DisplayedObject> array = new ArrayList<DisplayedObject>();
        array.add(dobj);
        this.refresh(array);
    }

    /**
     * Compares every given object with every cell by identity, so the cost is objects × cells; an
     * object shown by several cells updates all of them, and objects with no cell are skipped. All
     * updates go out in one layout-cache edit.
     */
    public void refresh(java.util.ArrayList<DisplayedObject> cg_objects) {
        java.util.Map updates = new java.util.Hashtable();
        Object[] objs = jgraph.getDescendants(jgraph.getRoots());
        for (int j = 0; j < cg_objects.size(); j++) {
            for (int i = 0; i < objs.length; i++) {
                if (objs[i] instanceof TallatecGraphCell && ((TallatecGraphCell) objs[i]).getDisplayedVertex() == cg_objects.get(j)) {
                    java.util.Map map = ((DisplayedVertex) cg_objects.get(j)).createCellAttributes(project, (TallatecGraphCell) objs[i]);
                    ((TallatecGraphCell) objs[i]).setUserObject(cg_objects.get(j).displayText(project));
                    updates.put(objs[i], map);
                } else if (objs[i] instanceof TallatecEdgeGraphCell && ((TallatecEdgeGraphCell) objs[i]).getEdge() == cg_objects.get(j)) {
                    DisplayedEdge dEdge = (DisplayedEdge) cg_objects.get(j);
                    java.util.Map map = dEdge.createEdgeCellAttributes(project, (TallatecEdgeGraphCell) objs[i]);
                    String display_text = dEdge.displayText(project);
                    // An edge with no text gets an empty label.
                    if (display_text == null) {
                        display_text = "";
                    }
                    ((TallatecEdgeGraphCell) objs[i]).setUserObject(display_text);
                    updates.put(objs[i], map);
                }
            }
        }
        jgraph.getGraphLayoutCache().edit(updates, null, null, null);
    }

    /**
     * True as soon as any handler accepts the pair; the handler is not remembered, and
     * createConnection searches again.
     */
    public boolean acceptConnection(DisplayedVertex do1, DisplayedVertex do2) {
        for (CGConnectionHandler cnxH : cnxHandlers) {
            if (cnxH.acceptConnection(do1, do2)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The first factory that accepts the value rewrites it; with no such factory the value passes
     * through unchanged.
     */
    public Object editInPlace(DisplayedVertex cog, Object newValue) {
        for (IGObjectFactory factory : this.factories) {
            if (factory.acceptEditInPlace(cog, newValue)) {
                return factory.editInPlace(cog, newValue);
            }
        }
        return newValue;
    }

    /**
     * Uses the same first-accepting-handler order as acceptConnection, and returns null when no
     * handler accepts the two vertices.
     */
    public DisplayedEdge createConnection(DisplayedVertex cgo1, DisplayedVertex cgo2) {
        for (CGConnectionHandler cnx : this.cnxHandlers) {
            if (cnx.acceptConnection(cgo1, cgo2)) {
                return cnx.createConnection(cgo1, cgo2);
            }
        }
        return null;
    }

    /**
     * True when any factory or connection handler accepts dragging; read at construction to
     * configure the component.
     */
    public boolean acceptDragAction() {
        for (IGObjectFactory factory : factories) {
            if (factory.acceptDragAction()) {
                return true;
            }
        }
        for (CGConnectionHandler cnx : this.cnxHandlers) {
            if (cnx.acceptDragAction()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same rule as acceptDragAction, for drops.
     */
    public boolean acceptDropAction() {
        for (IGObjectFactory factory : factories) {
            if (factory.acceptDropAction()) {
                return true;
            }
        }

        for (CGConnectionHandler cnx : this.cnxHandlers) {
            if (cnx.acceptDropAction()) {
                return true;
            }
        }

        return false;
    }

    public abstract String getTitle();

    public boolean isSelectable() {
        return selectable;
    }

    /**
     * Only stores the flag; the component's selection and port visibility keep the values set in
     * initJGraph.
     */
    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public boolean isGrid() {
        return grid;
    }

    public void setGrid(boolean grid) {
        this.grid = grid;
        // Unlike setSelectable, this reaches the component at once.
        jgraph.setGridVisible(grid);
    }

    // ////////////////////////////////////////////////////////////////////
    //
    // I - Event Management
    // 1) when Graphs is changed fire Only one event onto registered
    // TallatecEditionListener
    // 2) when Scale is changed fire Only one event onto registered
    // ScaleListener
    //
    // ////////////////////////////////////////////////////////////////////

    /**
     * fire the zoom level changed, which propagates it to all linked views.
     */
    public void scaleChanged() {
        // Scale listeners are told of the change, but the component's scale itself is left
        // untouched here.
        fireScaleChanged();
    }

    /** fire an editorChanged event */
    public void graphChanged(boolean move) {
        // While the edited object is being replaced, changes neither mark the edition dirty nor
        // reach listeners.
        if (replacing) {
            return;
        }
        // A plain move is still announced with move = true, but only other changes mark the
        // edition dirty.
        if (!move) {
            dirty = true;
        }

        fireEditorChanged(false, move);
    }

    /** fire an editorChanged event for a selection change */
    public void selectionGraphChanged() {
        // Selection changes never set dirty; they still refresh the project's actions through
        // fireEditorChanged.
        fireEditorChanged(true, false);
    }

    /**
     * Adds the specified listener to receive TallatecEvent from this service.
     * If l is null, no exception is thrown and no action is performed.
     */
    public void addListener(TallatecEditionListener l) {
        // Skips a listener already registered, compared by identity, so a listener is never
        // notified twice for one event.
        TallatecEditionListener[] l_tab = getTallatecEditorListeners();
        for (int i = 0; i < l_tab.length; i++) {
            if (l_tab[i] == l) {
                return;
            }
        }
        listenerList.add(TallatecEditionListener.class, l);
    }

    /**
     * Removes the specified listener so that it no longer receives
     * TallatecEdition events from this instance.
     * This method performs no function, nor does it throw an exception.
     * Handling an unregistered listener is considered a
     * "no-op".
     */
    public void removeTallatecEditorListener(TallatecEditionListener l) {
        listenerList.remove(TallatecEditionListener.class, l);
    }

    /**
     * Returns an array containing all the TallatecEditor listeners
     * previously added.
     */
    public TallatecEditionListener[] getTallatecEditorListeners() {
        return (TallatecEditionListener[]) listenerList.getListeners(TallatecEditionListener.class);
    }

    /**
     * Adds the specified zoom listener to receive ScaleEvents
     * from this service.
     * If l is null, nothing is done.
     */
    public void addScaleListener(ScaleListener l) {
        // No duplicate check here: a listener added twice is notified twice by fireScaleChanged.
        scaleListenerList.add(ScaleListener.class, l);
    }

    /**
     * Removes the specified zoom listener so that it no longer receives
     * scale events from this instance.
     */
    public void removeScaleListener(ScaleListener l) {
        scaleListenerList.remove(ScaleListener.class, l);
    }

    /**
     * Returns an array of all the ScaleListeners added
     * to this edition with addScaleListener().
     */
    public ScaleListener[] getScaleListeners() {
        return (ScaleListener[]) scaleListenerList.getListeners(ScaleListener.class);
    }

    /**
     * Notifies all listeners that have registered interest for
     * notification on this event type, then updates the project actions.
     * @see EventListenerList
     */
    protected void fireEditorChanged(boolean selection, boolean move) {
        // Guaranteed to return a non-null array
        Object[] listeners = listenerList.getListenerList();
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == TallatecEditionListener.class) {
                ((TallatecEditionListener) listeners[i + 1]).editorChanged(this, selection, move);
            }
        }
        // Runs after the listeners and even when there are none, so the project's actions always
        // reflect the latest change.
        project.updateActions();

    }

    /**
     * Send scale event to all listeners
     */
    protected void fireScaleChanged() {
        // Guaranteed to return a non-null array
        Object[] listeners = scaleListenerList.getListenerList();
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == ScaleListener.class) {
                ((ScaleListener) listeners[i + 1]).scaleChanged(this);
            }
        }
    }


    /**
     * One single factory must accept every candidate; children accepted by different factories do
     * not count. With an empty candidates array the result is true if at least one factory is
     * registered, false otherwise.
     */
    public boolean canContain(DisplayedVertex parent, DisplayedObject[] candidates) {
        for (IGObjectFactory factory : this.factories) {
            boolean ok = true;
            for (DisplayedObject child : candidates) {
                if (!factory.canContain(parent, child)) {
                    ok = false;
                    break;
                }
            }

            if (ok)
                return true;
        }
        return false;
    }


    /**
     * A factory must both accept drops in general and accept this vertex; drop() uses the same
     * test.
     */
    public boolean canDrop(DisplayedVertex cog) {
        for (IGObjectFactory factory : this.factories) {
            if (factory.acceptDropAction() && factory.canDrop(cog)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The factory chosen here also makes vertex copies for cloneCells; null means no factory
     * qualifies.
     */
    public DisplayedVertex drop(DisplayedVertex cog) {
        for (IGObjectFactory factory : this.factories) {
            if (factory.acceptDropAction() && factory.canDrop(cog)) {
                return factory.drop(cog);
            }
        }
        return null;
    }

    /**
     * The first handler that can update the edge produces the result; null when none can.
     */
    public DisplayedEdge updatedCnx(DisplayedEdge cnx) {
        for (CGConnectionHandler cnx_handler : this.cnxHandlers) {
            if (cnx_handler.canUpdate(cnx)) {
                return cnx_handler.updated(cnx);
            }
        }
        return null;
    }

    /**
     * Same rule as updatedCnx, applied to factories and vertices.
     */
    public DisplayedVertex updated(DisplayedVertex cgo) {
        for (IGObjectFactory factory : this.factories) {
            if (factory.canUpdate(cgo)) {
                return factory.updated(cgo);
            }
        }
        return null;
    }


    /**
     * Returns the first factory willing to insert next to the given vertex, or null when none is.
     */
    public IGObjectFactory acceptInsertWith(DisplayedVertex neighbor) {
        for (IGObjectFactory factory : this.factories) {
            if (factory.acceptInsertionWith(neighbor)) {
                return factory;
            }
        }
        return null;
    }


    public double getScale() {
        return this.jgraph.getScale();
    }

    /**
     * Unlike a direct jgraph.setScale call such as the Ctrl+wheel zoom, this also notifies the
     * scale listeners.
     */
    public void setScale(double newValue) {
        jgraph.setScale(newValue);
        fireScaleChanged();
    }

    public void addArrangement(GraphArrangement graphArrangement) {
        arrangements.put(graphArrangement.getName(), graphArrangement);
    }

    // ////
    // setVertexPosition(Map, double, double): set Map Attributes in order to define a vertex position
    // ////
    public void setVertexPosition(java.util.Map map, double x, double y) {
        // A negative coordinate leaves the map without bounds, so the cell keeps the bounds that
        // createCellAttributes put there, if any.
        if (x >= 0 && y >= 0) {
            Point2D point = new Point2D.Double(x, y);
            jgraph.snap((Point2D) point.clone());
            // The bounds have zero size; callers that also set Resize let JGraph size the view to
            // its content.
            GraphConstants.setBounds(map, new Rectangle2D.Double(x, y, 0, 0));
        }
    }

    // ////
    // group: the first factory able to group the selection creates a container vertex,
    // then this method calls groupSelection()
    // ////
    public void group() {
        // A factory that can group but whose group() returns null gives way to the next one; when
        // none produces a container, nothing happens.
        ArrayList<DisplayedObject> v = getSelected();
        for (IGObjectFactory factory : this.factories) {
            if (!factory.canGroup(v))
                continue;


            DisplayedVertex dv = factory.group(v);
            if (dv != null) {
                groupSelection(dv);
                break;
            }
        }
    }

    // ////
    // getSelected()
    // ////
    public java.util.ArrayList<DisplayedObject> getSelected() {
        // Only vertex and edge cells are taken, in selection order; ports and other cells in the
        // selection are skipped.
        Object[] objs = jgraph.getSelectionCells();
        java.util.ArrayList<DisplayedObject> v = new java.util.ArrayList<DisplayedObject>();
        for (int i = 0; i < objs.length; i++) {
            if (objs[i] instanceof TallatecGraphCell) {
				v.add(((TallatecGraphCell) objs[i]).getDisplayedVertex());
            } else if (objs[i] instanceof TallatecEdgeGraphCell) {
                v.add(((TallatecEdgeGraphCell) objs[i]).getEdge());
            }
        }
        return v;
    }

    /**
     * Returns the first element of getSelected(), or null when no cell is selected.
     */
    public DisplayedObject getSelectedObject() {
        if (getSelectionCount() > 0)
            return getSelected().get(0);

        return null;
    }

    // ////
    // group(container, children) : encapsulates the children vertices into the container.
    // container : DisplayedVertex containing a NestedGraph
    // ////
    public void group(DisplayedVertex container, java.util.ArrayList<DisplayedVertex> children) {
        // Uses the container's existing cell, gives it one more port, places it at (30, 20) and
        // makes the children its members in one grouping edit.
        container.setContainer(true);
        Object[] cells = jgraph.getGraphCells(children);

        cells = jgraph.order(cells);

        TallatecGraphCell group = jgraph.getGraphCell(container);
        group.add(new DefaultPort());
        java.util.Map map = container.createCellAttributes(project, group);

        setVertexPosition(map, 30, 20);

        group.getAttributes().applyMap(map);
        jgraph.getGraphLayoutCache().insertGroup(group, cells);
        // A nested graph is folded right after grouping, so its children start out hidden.
        if (container.isNestedGraph()) {
            jgraph.getGraphLayoutCache().collapse(new Object[]{group});
        }
    }

    /**
     * Wraps the selected cells in a cell for container, placed at (40, 40) and sent behind its
     * children; an empty selection does nothing.
     */
    protected void groupSelection(DisplayedVertex container) {
        Object[] cells = jgraph.getSelectionCells();
        cells = jgraph.order(cells);

        if (cells == null || cells.length == 0) {
            return;
        }

        DefaultGraphCell group = null;
        boolean container_exist = false;

        for (int i = 0; i < cells.length; i++) {
            if (cells[i] instanceof TallatecGraphCell) {
                DisplayedVertex cgo = ((TallatecGraphCell) cells[i]).getDisplayedVertex();
                // The container's own cell may already be selected: for selection [A, C, B] with C
                // showing container, C becomes the group and A and B its children.
                if (container == cgo) {
                    container_exist = true;
                    group = (DefaultGraphCell) cells[i];
                    break;
                }
            }
        }

        if (container_exist) {
            // Sized one smaller because the loop above stopped at the first, and only, cell
            // showing the container.
            Object[] ncells = new Object[cells.length - 1];
            int k = 0;
            for (int j = 0; j < cells.length; j++) {
                if (cells[j] != group) {
                    ncells[k++] = cells[j];
                }
            }
            cells = ncells;
        } else {
            // Otherwise a new cell with a single port is created for the container.
            group = new TallatecGraphCell(container);
            group.add(new DefaultPort());
        }

        java.util.Map map = container.createCellAttributes(project, (TallatecGraphCell) group);
        setVertexPosition(map, 40, 40);
        group.getAttributes().applyMap(map);

        jgraph.getGraphLayoutCache().insertGroup(group, cells);
        jgraph.getGraphLayoutCache().toBack(new Object[]{group});
    }

    // Insert
    public void insertVertex(DisplayedVertex cgo) {
        java.util.Map map;
        TallatecGraphCell cell = new TallatecGraphCell(cgo);
        cell.add(new DefaultPort());
        map = cgo.createCellAttributes(project, cell);

        if (cgo.getX() >= 0 && cgo.getY() >= 0)
            this.setVertexPosition(map, cgo.getX(), cgo.getY());
        else {
            this.setVertexPosition(map, 10, 10);
        }

        GraphConstants.setResize(map, true);
        cell.getAttributes().applyMap(map);
        jgraph.getGraphLayoutCache().insert(new Object[]{cell});
        jgraph.updateSplitVertex(cell);
        // On a non-selectable edition the insertion must not leave the new cell selected.
        if (!this.isSelectable()) {
            jgraph.unSelect();
        }
    }

    // Insert vertices at top level
    public void insertVertices(List<DisplayedVertex> cgobjects) {
        // A null nested graph puts every vertex at top level.
        insertVertices(cgobjects, null);
    }

    /**
     * Every edge is added in a single layout-cache insert, one undoable edit; both ends must
     * already have cells, and each edge joins the ports the component returns for its source and
     * target cells.
     */
    public void insertEdges(java.util.ArrayList<DisplayedEdge> cog_objects, DisplayedVertex nestedGraph) {
        ConnectionSet connectionSet = new ConnectionSet();
        AttributeMap nested = new AttributeMap();
        org.jgraph.graph.ParentMap parentMap = new org.jgraph.graph.ParentMap();

        Object[] cells = new Object[cog_objects.size()];
        TallatecGraphCell nestedGraphCell = jgraph.getGraphCell(nestedGraph);

        // Create a map for nested Vertex object and Edges
        for (int i = 0; i < cog_objects.size(); i++) {
            TallatecEdgeGraphCell edgeCell = new TallatecEdgeGraphCell(cog_objects.get(i));
            TallatecGraphCell cell1 = jgraph.getGraphCell(cog_objects.get(i).getSource());
            TallatecGraphCell cell2 = jgraph.getGraphCell(cog_objects.get(i).getTarget());
            Port port1 = jgraph.getPortForCell(cell1);
            Port port2 = jgraph.getPortForCell(cell2);
            java.util.Map map = cog_objects.get(i).createEdgeCellAttributes(project, edgeCell);
            GraphConstants.setResize(map, true);
            nested.put(edgeCell, map);
            cells[i] = edgeCell;

            connectionSet.connect(edgeCell, port1, port2);
            // With a nested graph the edges become members of its cell; otherwise they get no
            // parent.
            if (nestedGraph != null) {
                parentMap.addEntry(edgeCell, nestedGraphCell);
            } else {
                parentMap.addEntry(edgeCell, null);
            }
        }

        jgraph.getGraphLayoutCache().insert(cells, nested, connectionSet, parentMap);
        // Edges are brought to the front so they are drawn above vertices, and the selection is
        // then emptied.
        jgraph.getGraphLayoutCache().toFront(cells);
        jgraph.getSelectionModel().setSelectionCells(new Object[]{});
    }

    /**
     * Same placement rule as insertVertex, but every cell is built first and all are inserted
     * together.
     */
    public void insertVertices(java.util.List<DisplayedVertex> cog_objects, NestedGraphVertex nested_graph) {
        Object[] cells = new Object[cog_objects.size()];
        for (int i = 0; i < cog_objects.size(); i++) {
            DisplayedVertex cog = cog_objects.get(i);
            TallatecGraphCell cell = new TallatecGraphCell(cog);
            cell.add(new DefaultPort());
            java.util.Map map = cog.createCellAttributes(project, cell);
            if (cog.getX() >= 0 && cog.getY() >= 0) {
                this.setVertexPosition(map, cog.getX(), cog.getY());
            } else {
                this.setVertexPosition(map, 10, 10);
            }
            jgraph.updateSplitVertex(cell);
            GraphConstants.setResize(map, true);
            cell.getAttributes().applyMap(map);
            cells[i] = cell;
        }

        TallatecGraphCell parent = null;
        if (nested_graph != null) {
            parent = jgraph.getGraphCell(nested_graph);
        }

        // The given parent is used only when its vertex really is a nested graph; otherwise the
        // vertices go to top level.
        if (parent != null && parent.getDisplayedVertex().isNestedGraph()) {
            jgraph.getGraphLayoutCache().insertGroup(parent, cells);
        } else {
            jgraph.getGraphLayoutCache().insert(cells);
        }
        if (!this.isSelectable()) {
            jgraph.unSelect();
        }
    }


    /**
     * Places a vertex at model coordinates (x, y); without an explicit nested graph, the last
     * nested graph found under that point becomes its parent, if any. Returns the new cell.
     */
    public TallatecGraphCell insert(double x, double y, DisplayedVertex cog_object, NestedGraphVertex nested_graph) {
        TallatecGraphCell parent = null;
        if (nested_graph != null) {
            parent = jgraph.getGraphCell(nested_graph);
        } else {
            // The cast holds because this method only ever returns TallatecGraphCell or null.
            parent = (TallatecGraphCell) getLastNestedGraphCellForLocation(x, y);
        }

        TallatecGraphCell cell = new TallatecGraphCell(cog_object);
        cell.add(new DefaultPort());
        java.util.Map map = cog_object.createCellAttributes(project, cell);
        setVertexPosition(map, x, y);
        cell.setUserObject(cog_object.displayText(project));
        GraphConstants.setResize(map, true);
        cell.getAttributes().applyMap(map);

        if (parent != null && parent.getDisplayedVertex().isNestedGraph()) {
            jgraph.getGraphLayoutCache().insertGroup(parent, new Object[]{cell});
        } else {
            jgraph.getGraphLayoutCache().insert(new Object[]{cell});
        }

        jgraph.updateSplitVertex(cell);

        if (!this.isSelectable()) {
            jgraph.unSelect();
        }


        return cell;
    }

    /**
     * Walks every cell under the point: getNextCellForLocation with null gives the first hit, and
     * each later call gives the hit after the given one until it comes back to the first. For hits
     * [N1, V, N2], where N1 and N2 are nested graphs, the result is N2; with no hit it is null.
     */
    public Object getLastNestedGraphCellForLocation(double x, double y) {
        Object firstCell = jgraph.getNextCellForLocation(null, x, y);
        Object lastCell = firstCell;
        Object ngCell = null;
        if (firstCell == null) {
            return null;
        } else if (firstCell instanceof TallatecGraphCell && ((TallatecGraphCell) firstCell).getDisplayedVertex().isNestedGraph()) {
            ngCell = firstCell;
        }
        for (; ; ) {
            Object o = jgraph.getNextCellForLocation(lastCell, x, y);
            if (o == firstCell) {  // Return last ng vertex or null
                return ngCell;
            } else {
                lastCell = o;
                if (lastCell instanceof TallatecGraphCell && ((TallatecGraphCell) lastCell).getDisplayedVertex().isNestedGraph()) {
                    ngCell = o;
                }
            }
        }
    }

    // ////
    // remove(java.util.ArrayList cells) : remove DisplayedObject objects from Graph
    // ////
    public void remove(java.util.ArrayList<DisplayedObject> cg_objects) {
        Object[] to_remove = new Object[cg_objects.size()];
        Object[] objs = jgraph.getDescendants(jgraph.getRoots());
        for (int j = 0; j < cg_objects.size(); j++) {
            DisplayedObject cog_object = cg_objects.get(j);
            for (int i = 0; i < objs.length; i++) {
                if (objs[i] instanceof TallatecGraphCell && ((TallatecGraphCell) objs[i]).getDisplayedVertex() == cog_object) {
                    to_remove[j] = objs[i];
                    break;
                } else if (objs[i] instanceof TallatecEdgeGraphCell && ((TallatecEdgeGraphCell) objs[i]).getEdge() == cog_object) {
                    to_remove[j] = objs[i];
                    break;
                }
            }
        }

        jgraph.getModel().remove(to_remove);
    }

    // ////
    // removeEdges(String, String)
    public void removeEdges(String source, String target) {
        this.jgraph.removeEdges(source, target);
    }

    public void removeVerticesAndEdges(String[] id_vertices) {
        this.jgraph.removeVerticesAndEdges(id_vertices);
    }

    public void removeVerticesAndEdges(ArrayList<DisplayedVertex> cog_vertices) {
        this.jgraph.removeVerticesAndEdges(cog_vertices);
    }

    /**
     * Scrolls to one vertex from the set, whichever its iterator yields first, before
     * highlighting; an empty set only highlights.
     */
    public void highlight(Set<String> id_vertices, Set<IEdge> id_edges, Color color) {
        if(id_vertices.size() >= 1) {
            String first_element = id_vertices.iterator().next();
            this.jgraph.scrollVertexToVisible(first_element);
        }
        this.jgraph.highlight(id_vertices, id_edges, color);
    }
    public void unHighlight() {
        this.jgraph.unHighlight();
    }
    public int getSelectionCount() {
        return jgraph.getSelectionCount();
    }

    // ////
    // preparePopupMenu(Point pt, Object edgeGraphCell, Object lastNestedGraphCell, Object lastCell)
    // ////
    public JPopupMenu preparePopupMenu(Point pt, Object edgeGraphCell, Object lastNestedGraphCell, Object lastCell) {

        DisplayedObject cog = null;
        DisplayedObject ng = null;
        DisplayedObject edge = null;

        if (lastCell instanceof TallatecGraphCell) {
            cog = ((TallatecGraphCell) lastCell).getDisplayedVertex();
        }

        if (lastCell instanceof TallatecEdgeGraphCell) {
            edge = ((TallatecEdgeGraphCell) lastCell).getEdge();
        }

        if (lastNestedGraphCell != null) {
            ng = ((TallatecGraphCell) lastNestedGraphCell).getDisplayedVertex();
        }

        if (edgeGraphCell != null) {
            edge = ((TallatecEdgeGraphCell) edgeGraphCell).getEdge();
        }

        // lastNestedGraphCell must be a TallatecGraphCell whose vertex is a NestedGraphVertex, or
        // these casts fail.
        return createPopupMenu((DisplayedVertex) cog, (NestedGraphVertex) ng, (DisplayedEdge) edge, pt);
    }

    abstract public JPopupMenu createPopupMenu(DisplayedVertex vertex, NestedGraphVertex nestedGraph, DisplayedEdge edge, Point point);

    public TallatecUndoManager getUndoManager() {
        return undoManager;
    }

    // ////
    // move(java.util.ArrayList cells, int x, int y): move the given vertices by (x, y)
    // ////
    public void move(java.util.ArrayList<DisplayedVertex> v, int x, int y) {
        // Each vertex's stored coordinates are shifted by (x, y) and applied as its bounds.
        java.util.Map map, updates = new java.util.Hashtable();
        Object[] objs = jgraph.getDescendants(jgraph.getRoots());
        for (int j = 0; j < v.size(); j++) {
            for (int i = 0; i < objs.length; i++) {
                if (objs[i] instanceof TallatecGraphCell && ((TallatecGraphCell) objs[i]).getDisplayedVertex() == v.get(j)) {
                    DisplayedVertex cog = ((TallatecGraphCell) objs[i]).getDisplayedVertex();
                    // A vertex with a negative coordinate is first reset to (0, 0), so moving (-1,
                    // 20) by (5, 5) gives (5, 5).
                    if (cog.getX() < 0 || cog.getY() < 0) {
                        cog.setPosition(0, 0);
                    }
                    cog.setPosition(cog.getX() + x, cog.getY() + y);
                    map = new java.util.Hashtable();
                    // If the shifted position is negative, such as (10, 10) moved by (-20, 0), the
                    // vertex stores (-10, 10) but the map gets no bounds and the cell stays where
                    // it is.
                    this.setVertexPosition(map, cog.getX(), cog.getY());
                    GraphConstants.setResize(map, true);
                    updates.put(objs[i], map);
                }
            }
        }
        jgraph.getGraphLayoutCache().edit(updates, null, null, null);
    }

    /**
     * Registration order is priority order; a factory added after construction does not change the
     * drag and drop flags.
     */
    public void addFactory(IGObjectFactory factory) {
        this.factories.add(factory);
    }

    /**
     * Also consulted in registration order; a handler added after construction leaves the drag and
     * drop flags unchanged.
     */
    public void addConnectionHandler(CGConnectionHandler cnxHandler) {
        this.cnxHandlers.add(cnxHandler);
    }

    /**
     * An unknown name does nothing.
     */
    public void arrange(String algo_name) {
        GraphArrangement arrangement = arrangements.get(algo_name);
        if (arrangement != null) {
            arrangement.arrange(jgraph);
        }
    }

    // ////
    // clear(): remove everything from jgraph
    // ////
    public void clear() {
        jgraph.clear();
    }


    public Component getComponent() {
        return jgraph;
    }

    /**
     * Only prints the listener count; listeners stay registered.
     */
    public void close() {
        System.out.println("close called in JGraphEdition listeners=" + listenerList.getListenerCount());
    }

    public IGObjectFactory getFactoryAt(int index) {
        // An index past the end gives null, while a negative index makes ArrayList.get throw.
        if (index >= factories.size()) return null;
        return factories.get(index);
    }

    public int getFactoryCount() {
        return factories.size();
    }

    public java.util.ArrayList<DisplayedObject> getAll() {
        return jgraph.getAll();
    }

    public java.util.ArrayList<DisplayedVertex> getAllVertices() {
        return jgraph.getAllVertices();
    }

    public java.util.ArrayList<DisplayedEdge> getAllEdges() {
        return jgraph.getAllEdges();
    }

    public BufferedImage getImage() {
        return jgraph.getImage();
    }

    public void selectAll() {
        jgraph.selectAll();
    }

    public void select(java.util.ArrayList<DisplayedVertex> v) {
        jgraph.select(v);
    }

    public void select(String[] selectionIds) {
        jgraph.select(selectionIds);
    }

    public DisplayedVertex getVertex(String id) {
        return jgraph.getGraphCell(id).getDisplayedVertex();
    }


    public DisplayedVertex insertVertex(IGObjectFactory factory, Point point) {
        if (point == null) {
            point = new Point(30, 30);
        }
        DisplayedVertex cgo = factory.createGObject();
        // The point is in view coordinates and is divided by the scale to give model coordinates:
        // at scale 2, point (200, 100) lands at (100, 50). Without a point, (30, 30) is used.
        insert(point.getX() / this.getScale(), point.getY() / this.getScale(), cgo, null);
        return cgo;
    }

    public java.awt.geom.Rectangle2D getVertexPosition(DisplayedVertex cog) {
        return jgraph.getVertexPosition(cog);
    }

    public java.awt.geom.Rectangle2D getVertexPosition(String idVertex) {
        return jgraph.getVertexPosition(idVertex);
    }

    public void scrollObjectToVisible(DisplayedObject o) {
        jgraph.scrollObjectToVisible(o);
    }

    public void scrollVertexToVisible(String s) {
        jgraph.scrollVertexToVisible(s);
    }

    public void scrollRectToVisible(java.awt.Rectangle r) {
        jgraph.scrollRectToVisible(r);
    }

    /**
     * True when any factory accepts grouping.
     */
    public boolean acceptGroupingAction() {
        for (IGObjectFactory factory : factories) {
            if (factory.acceptGroupingAction()) {
                return true;
            }
        }
        return false;
    }


    /**
     * Builds one FactoryInsertAction item per factory that accepts insertion, in factory order;
     * with none, a single disabled item is returned, so the menu always has at least one entry.
     */
    protected JMenuItem[] createInsertionMenuItems(ITallatecProject pEnv, Point pt) {
        JMenuItem[] items = (JMenuItem[]) null;
        Vector v = new Vector();
        for (int i = 0; i < this.getFactoryCount(); i++) {
            IGObjectFactory factory = this.getFactoryAt(i);
            if (factory.acceptInsertAction()) {
                Action a = new FactoryInsertAction(pEnv, factory, pt);
                v.addElement(a);
            }
        }

        if (v.size() == 0) {
            JMenuItem item = new JMenuItem("no insertion available");
            item.setEnabled(false);
            items = new JMenuItem[1];
            items[0] = item;
            return items;
        }

        items = new JMenuItem[v.size()];
        for (int i = 0; i < v.size(); i++) {
            JMenuItem item = new JMenuItem((Action) v.elementAt(i));
            items[i] = item;
        }

        return items;
    }

    public java.awt.Rectangle getVisibleRect() {
        return this.jgraph.getVisibleRect();
    }

    public boolean pinned() {
        return this.pinned;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }
}
