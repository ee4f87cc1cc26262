/*
 * Manages the editor tabs that show a resource's annotation graphs and switches which nesting
 * dimension is displayed. editAnnotation finds the hierarchy root that the given graph is a
 * primitive kind of. With no dimension chosen it edits that root directly. Otherwise it finds, or
 * creates, the nested graph whose type matches current_dimension and hands it to editWithDimension
 * and then edit. edit either selects an existing tab or builds a new editor, places its vertices,
 * attaches the toolbar from createAnnotationToolBar and forwards selection changes to
 * ResourceManager. current_dimension is the shared state: DimensionSelectorButton menu actions set
 * it, close unpinned editors through clearGraphs, then call editAnnotation again, which reads it.
 */
package fr.prineno.rcr.tallatec.plugin;

import fr.prineno.rcr.tallatec.TallaTecEditor;
import fr.prineno.rcr.tallatec.TallatecEditorListener;
import fr.prineno.rcr.tallatec.DocManager;
import fr.prineno.rcr.tallatec.ProfileHandler;
import fr.prineno.rcr.tallatec.appli.EditorManager;
import fr.prineno.rcr.tallatec.appli.EditorMenuFactory;
import fr.prineno.rcr.tallatec.appli.SmallButton;
import fr.prineno.rcr.tallatec.appli.action.EditWholeGraphAction;
import fr.prineno.rcr.tallatec.appli.action.FactoryAction;
import fr.prineno.rcr.tallatec.appli.action.GroupAction;
import fr.prineno.rcr.tallatec.appli.action.PinAction;
import fr.prineno.rcr.tallatec.appli.action.ShowAction;
import fr.prineno.rcr.tallatec.appli.action.SpringLayoutAction;
import fr.prineno.rcr.tallatec.appli.action.UngroupAction;
import fr.prineno.rcr.tallatec.appli.pref.FactGraphEditorProperty;
import fr.prineno.rcr.tallatec.appli.util.EditorTabbedPane;
import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.CGObjectConnection;
import fr.prineno.rcr.tallatec.model.CGObjectFactory;
import fr.prineno.rcr.tallatec.model.ColorProperty;
import fr.prineno.rcr.tallatec.model.CorefProperty;
import fr.prineno.rcr.tallatec.model.HierarchyProperty;
import fr.prineno.rcr.tallatec.model.IntegerProperty;
import fr.prineno.rcr.tallatec.model.ModuleProperty;
import fr.prineno.rcr.tallatec.model.NatureProperty;
import fr.prineno.rcr.tallatec.model.NestedGraphFactory;
import fr.prineno.rcr.tallatec.model.PositionProperty;
import fr.prineno.rcr.tallatec.model.SGGraphProperty;
import fr.prineno.rcr.tallatec.model.StringProperty;
import fr.prineno.rcr.tallatec.model.TypeProperty;
import fr.prineno.rcr.tallatec.model.Vocabulary;
import fr.prineno.rcr.tallatec.util.DropDownButton;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.rmi.dgc.VMID;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * The <code>AnotherDisplayManager</code> provides dynamic edition of the
 * embedded graphs.
 */
public class AnotherDisplayManager {
	/**
	 * The nesting type chosen in the dimension selector; null means top level, in which case
	 * editAnnotation edits the root graph itself rather than one of its nested graphs.
	 */
	protected CGObject current_dimension = null;
	/**
	 * Captured once in the constructor; edit reads the graph hierarchy from it, while the other
	 * methods go back to EditorManager each time.
	 */
	protected DocManager docManager = null;
	/** the singleton instance */
	private static AnotherDisplayManager instance = null;
	/** the editor pane */
	protected EditorTabbedPane editorTabbedPane = null;

	/**
	 * Both references come from the EditorManager singleton at first use, so EditorManager must
	 * already hold its editor pane and document manager when instance() is first called.
	 */
	private AnotherDisplayManager() {
		this.editorTabbedPane = EditorManager.instance().getEditorPane();
		this.docManager = EditorManager.instance().getDocManager();
	}

	/** access to the singleton instance */
	public static AnotherDisplayManager instance() {
		// Lazily creates the single instance on the first call; every later call returns that same
		// object.
		if (instance == null)
			instance = new AnotherDisplayManager();
		return instance;
	}

	/**
	 * select the editor associated with a graph
	 * 
	 * @param graph
	 *            the graph of interest
	 * @return <code>true</code> if the graph is currently edited, <code>false</code>
	 *         otherwise
	 */
	public boolean selectEditor(CGObject graph) {
		if (graph == null) {
			return false;
		}
		// A graph may be open under its own id or, when shown reduced, under its id followed by
		// "(r)" (the suffix createAnnotationToolBar strips). The plain id is tried first and the
		// suffixed one only if the first lookup fails.
		if (!editorTabbedPane.selectEditor(graph.getId())
				&& !editorTabbedPane.selectEditor(graph.getId() + "(r)")) {
			return false;
		}
		return true;
	}

	/**
	 * close the editors of the edited graphs that are not pinned
	 */
	public void clearGraphs() {
		// Walks every graph EditorManager reports as edited and removes the tab of each one whose
		// editor is not pinned, so pinned editors stay open across a dimension change.
		Enumeration e = EditorManager.instance().getEditedGraphs();
		while (e.hasMoreElements()) {
			CGObject g = (CGObject) e.nextElement();
			TallaTecEditor ed = editorTabbedPane.getEditor(g.getId());
			if (!ed.isPinned())
				editorTabbedPane.remove(editorTabbedPane.getEditorIndex(g
						.getId()));
		}
	}

	/*
	 * Returns the first concepts of a graph @param graph the reference
	 * graph @param nb the number of elements @return a table with the
	 * concept indexed by their id
	 */
	Hashtable getSelectionOfConcepts(CGObject graph, int nb) {
		// Takes concepts in the order the concept iterator yields them, stopping after nb entries
		// or when concepts run out; nb of zero or less gives an empty table. Because the table is
		// keyed by id, a repeated id replaces the earlier entry, so fewer than nb entries can
		// result.
		SGGraphProperty gprop = (SGGraphProperty) graph
				.getProperty("GRAPH_PROPERTY");
		Hashtable selection = new Hashtable();
		Iterator it = gprop.getConceptIterator();
		for (int i = 0; i < nb && it.hasNext(); i++) {
			CGObject concept = (CGObject) it.next();
			selection.put(concept.getId(), concept);
		}
		return selection;
	}

	/**
	 * edit a resource with the matching annotation graph
	 * 
	 * @param item
	 *            the current resource item
	 */
	public TallaTecEditor editAnnotation(CGObject graph, IResourceItem item) {
		// The graph set's hierarchy lists the root graphs. The first root that the given graph is
		// a primitive kind of decides what gets edited, and null is returned when no root matches.
		HierarchyProperty hprop = (HierarchyProperty) EditorManager.instance()
				.getGraphSet().getProperty("GRAPH_HIERARCHY");
		hprop.getRoots();
		Iterator iterator = hprop.getRoots().iterator();
		while (iterator.hasNext()) {
			CGObject root = (CGObject) iterator.next();
			if (hprop.isPrimitiveKindOf(graph, root)) {
				if (current_dimension == null) {
					return edit(root, item);
				} else {
					// With a dimension chosen, the root's own concept (the one whose id equals the
					// root's id) is looked up, and its nested graphs are scanned for one of this
					// dimension.
					SGGraphProperty gprop = (SGGraphProperty) root
							.getProperty("GRAPH_PROPERTY");
					CGObject concept = (CGObject) gprop
							.searchConceptById(root.getId());
					if (concept == null) {
						System.out.println("missing resource concept root.getId="
								+ root.getId());
					}
					Iterator i = gprop.getNestedGraphIterator(concept);
					while (i.hasNext()) {
						CGObject nested_graph = (CGObject) i.next();
						// Only the first entry of the nested graph's type list is compared, so a
						// nested graph matches when that first type's id equals
						// current_dimension's id.
						if (((CGObject) nested_graph.getType().getTypes()
								.get(0)).getId()
								.equals(current_dimension.getId())) {
							return editWithDimension(current_dimension.getId(),
									nested_graph, item);
						}
					}
					// create the nested graph
					NestedGraphFactory ngFactory = new NestedGraphFactory();
					// No nested graph of this dimension exists yet. A nested-graph vertex is
					// built, typed by the dimension and labelled with the dimension's LABEL, and
					// its ID property refers to a fresh empty fact graph from createNestedGraph.
					CGObject new_ng = ngFactory.createCGObject();
					TypeProperty typeProp = new TypeProperty(current_dimension);
					new_ng.addProperty(typeProp);
					new_ng.addProperty(new StringProperty("DISPLAY_TEXT",
							(String) current_dimension
									.getPropertyValue("LABEL"), null));
					CGObject new_graph = createNestedGraph(root);
					new_ng.addProperty(new StringProperty("ID", new_graph
							.getId(), null));
					// The vertex is attached to the root concept and the graph property is rerun.
					// The new graph is then registered as a hierarchy root and the graph set is
					// refreshed, all before the editor is opened on it.
					gprop.addNestedGraph(root.getId(), new_ng);
					gprop.run();
					hprop.addRoot(new_graph);
					EditorManager.instance().updateGraphSet2();
					return editWithDimension(current_dimension.getId(),
							new_graph, item);
				}
			}
		}
		return null;
	}

	/**
	 * edit a resource with the matching annotation graph knowing the selected
	 * dimension as a nested graph type
	 * 
	 * @param item
	 *            the current resource item
	 * @param dimension
	 *            the reference dimension
	 */
	protected TallaTecEditor editWithDimension(String dimension, CGObject graph,
			IResourceItem item) {
		// The editor is opened or selected first and then tagged with the dimension id, so the tag
		// is set even when dimension is null.
		TallaTecEditor ed = edit(graph, item);
		ed.setOntologic_dimension(dimension);
		if (dimension != null) {
			HierarchyProperty hprop = (HierarchyProperty) EditorManager
					.instance().getVocabulary().getProperty(
							"NESTING_TYPE_HIERARCHY");
			// Looks up the nesting type in the vocabulary. Its DIMENSION value names a module
			// whose LABEL is shown in the module selector panel. A missing nesting type, or a null
			// or empty DIMENSION, leaves the panel unchanged.
			CGObject nt = hprop.searchById(dimension);
			if (nt != null) {
				String module_id = (String) nt.getPropertyValue("DIMENSION");
				if (module_id != null && module_id.length() > 0) {
					ModuleProperty moduleProp = (ModuleProperty) EditorManager
							.instance().getVocabulary().getProperty("MODULES");
					CGObject module = (CGObject) moduleProp
							.searchById(module_id);
					EditorManager.instance().getModuleSelectorPanel()
							.setCurrentModuleLabel(
									(String) module.getPropertyValue("LABEL"));
					System.out.println("dimension set to "
							+ module.getPropertyValue("LABEL"));
				}
			}
		}
		return ed;
	}

	/**
	 * Gathers the vertices of one nested graph and the bounding box of their positions; edit uses
	 * these to stack nested graphs vertically.
	 */
	private class GraphRegion {
		int min_x, min_y, max_x, max_y;
		CGObject graph;
		Vector<CGObject> vertices = new Vector<CGObject>();

		GraphRegion(CGObject graph) {
			this.graph = graph;
		}

		/**
		 * While no vertex has been registered, a positioned vertex sets all four bounds; after
		 * that, each position only widens them. A vertex without a position is still added to
		 * vertices, so it moves with the region, but it leaves the bounds alone. Example: (10,50)
		 * then (30,20) give min_x 10, max_x 30, min_y 20, max_y 50.
		 */
		void register(CGObject vertex) {
			PositionProperty posProp = (PositionProperty) vertex
					.getProperty("position");
			if (posProp != null) {
				if (vertices.size() == 0) {
					max_x = min_x = posProp.getX();
					max_y = min_y = posProp.getY();
				} else {
					if (posProp.getX() < min_x) {
						System.out.println("min_x set from " + min_x + " to "
								+ posProp.getX() + " by " + vertex + " nature="
								+ vertex.getNature());
						min_x = posProp.getX();
					}
					if (posProp.getY() < min_y)
						min_y = posProp.getY();
					if (posProp.getX() > max_x)
						max_x = posProp.getX();
					if (posProp.getY() > max_y)
						max_y = posProp.getY();
				}
			}
			vertices.add(vertex);
		}
	}

	/**
	 * edit a graph
	 * 
	 * @param graph
	 *            the required graph
	 * @param item
	 *            the resource item (required to handle taxinomy selection)
	 */
	protected TallaTecEditor edit(CGObject graph, IResourceItem item) {
		// An existing editor for the graph's id is only selected; otherwise a new one is built. A
		// true REDUCED property adds the show and edit-whole-graph buttons and starts a spring
		// layout after insertion.
		TallaTecEditor editor = editorTabbedPane.getEditor(graph.getId());
		Boolean reducedValue = (Boolean) graph.getPropertyValue("REDUCED");
		boolean reduced = (reducedValue != null && reducedValue.booleanValue());
		HierarchyProperty graphHierarchy = (HierarchyProperty) docManager
				.getGraphSet().getProperty("GRAPH_HIERARCHY");
		if (editor == null) {
			// check for nested graphs being edited
			Enumeration e = EditorManager.instance().getEditedGraphs();
			while (e.hasMoreElements()) {
				CGObject edgraph = (CGObject) e.nextElement();
				// If an edited non-root graph is a primitive kind of this graph, that graph is
				// zoomed out through EditorManager. The editor then registered under this graph's
				// id is selected and returned, and no new editor is built.
				if (!graphHierarchy.isRoot(edgraph)
						&& graphHierarchy.isPrimitiveKindOf(edgraph, graph)) {
					EditorManager.instance().zoomOutGraph(edgraph, true);
					editor = editorTabbedPane.getEditor(graph.getId());
					editorTabbedPane.setSelectedIndex(editorTabbedPane
							.getEditorIndex(graph.getId()));
					return editor;
				}
			}
			editor = EditorManager.instance().decorateEd(graph, "");
			EditorManager.instance().displayGraph(graph, editor);
			// The spring layout runs only when the fact graph editor profile asks for arrangement,
			// the editor has vertices, and the first vertex has no position. Only that first
			// vertex is checked.
			FactGraphEditorProperty gep = (FactGraphEditorProperty) ProfileHandler
					.instance().getProperty("general", "fact_graph_editor");
			boolean arrange = gep.arrange();
			if (arrange) {
				// no arrangement for an empty graph or when the vertices
				// already have a position
				Vector v = editor.getAllVertices();
				if (v.size() == 0 || (((CGObject) v.elementAt(0)).getProperty("position") != null))
					arrange = false;
			}
			if (arrange) {
				try {
					editor.arrange("spring_layout");
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
			// For a graph of nature 7, the nature createNestedGraph gives new fact graphs, each
			// non-empty nested graph gets a GraphRegion. The region holds every concept and
			// relation of that nested graph and of all graphs reached by a depth-first walk of the
			// hierarchy from it.
			if (graph.getNature() == 7) {
				// Position the nested graphs according to their order
				SGGraphProperty gp = (SGGraphProperty) graph
						.getProperty("GRAPH_PROPERTY");
				Vector<CGObject> nested_graphs = gp.getNestedGraphVector(graph
						.getId());
				Vector<GraphRegion> regions = new Vector<GraphRegion>();
				for (CGObject nested_graph : nested_graphs) {
					GraphRegion graphRegion = new GraphRegion(nested_graph);
					SGGraphProperty ngp = (SGGraphProperty) nested_graph
							.getProperty("GRAPH_PROPERTY");
					if (ngp.getVertexCount() == 0)
						continue;
					regions.addElement(graphRegion);
					Iterator<CGObject> it_graph = graphHierarchy
							.getDepthFirstIterator(nested_graph.getId());
					while (it_graph.hasNext()) {
						CGObject g = it_graph.next();
						SGGraphProperty nngp = (SGGraphProperty) g
								.getProperty("GRAPH_PROPERTY");
						Iterator<CGObject> it_concept = nngp.getConceptIterator();
						while (it_concept.hasNext()) {
							CGObject c = it_concept.next();
							PositionProperty posP = (PositionProperty) c
									.getProperty("position");
							if (posP != null)
								System.out.println("graph " + g.getId()
									+ " concept " + c.getId() + " x="
									+ posP.getX() + " y=" + posP.getY());
							graphRegion.register(c);
						}
						Iterator<CGObject> it_rel = nngp.getRelationIterator();
						while (it_rel.hasNext()) {
							CGObject r = it_rel.next();
							graphRegion.register(r);
						}
					}
				}
				// Regions are stacked top to bottom in nested-graph order. Each is shifted so its
				// left edge lands at x 40 and its top at the running min_y, which then becomes its
				// shifted bottom plus 80. Example: a region spanning y 100 to 200 moves by -40 to
				// 60..160, and the next region starts at 240.
				int min_y = 60;
				for (GraphRegion r : regions) {
					if (r.vertices.size() == 0)
						continue;
					int delta_x = 0, delta_y = 0;
					delta_x = 40 - r.min_x;
					delta_y = min_y - r.min_y;
					editor.move(r.vertices, delta_x, delta_y);
					min_y = r.max_y + delta_y + 80;
				}
			}
			// After positioning, the editor gets its mnemonic and its toolbar and is inserted into
			// the pane. A reduced graph also starts its spring layout before the last tab is
			// selected.
			editor.setMnemonic(Color.blue, 'A');
			JToolBar toolBar = createAnnotationToolBar(graph, item, editor, reduced);
			EditorManager.instance().insertEditor(editor, graph, toolBar, -1);
			if (reduced) {
				SpringLayoutAction splaction = new SpringLayoutAction(editor);
				splaction.startLayout();
			}
			// Selects the last tab of the pane as the tab of the editor just inserted with index
			// -1.
			editorTabbedPane.setSelectedIndex(editorTabbedPane.getTabCount() - 1);
			final TallaTecEditor ed = editor;
			// Each selection change is forwarded to ResourceManager as an IStructuredSelection
			// wrapping the vector captured when the change fired. Every query is answered from
			// that vector, and toList returns the vector itself.
			editor.addListener(new TallatecEditorListener() {
				public void editorChanged(boolean selection) {
					if (selection) {
						final Vector<CGObject> sel = ed.getSelectedObjects();
						ResourceManager.instance()
								.setSelection(new IStructuredSelection() {
									public boolean isEmpty() {
										if (sel.size() == 0)
											return true;
										return false;
									}

									public Object getFirstElement() {
										// Returns null for an empty selection instead of reading
										// element zero.
										if (isEmpty())
											return null;
										return sel.elementAt(0);
									}

									public Iterator iterator() {
										return sel.iterator();
									}

									public Object[] toArray() {
										return sel.toArray();
									}

									public List toList() {
										return sel;
									}

									public int size() {
										return sel.size();
									}

								});
					}
				}
			});
		} else
			editorTabbedPane.setSelectedIndex(editorTabbedPane.getEditorIndex(graph
					.getId()));
		return editor;
	}

	/**
	 * create the toolbar related to the window associated with the graph being
	 * edited
	 */
	protected JToolBar createAnnotationToolBar(CGObject graph, IResourceItem item,
			TallaTecEditor editor, boolean reduced) {
		// Buttons go in a fixed order: one insert button per factory that accepts insert actions,
		// then group and ungroup, spring layout, the reduced-graph buttons, pin, and finally the
		// dimension selector.
		JToolBar toolBar = new JToolBar(SwingConstants.HORIZONTAL);
		EditorMenuFactory.MouseHandler mouseHandler = EditorMenuFactory.instance()
				.getMouseHandler();
		for (int i = 0; i < editor.getFactoryCount(); i++) {
			CGObjectFactory factory = editor.getFactoryAt(i);
			if (factory.acceptInsertAction()) {
				Action action = new FactoryAction(factory);
				toolBar.add(new SmallButton(action, mouseHandler));
			}
		}
		toolBar.addSeparator();
		toolBar.add(new SmallButton(new GroupAction(), mouseHandler));
		toolBar.add(new SmallButton(new UngroupAction(), mouseHandler));
		toolBar.addSeparator();
		SpringLayoutAction splaction = new SpringLayoutAction(editor);
		toolBar.add(new SmallButton(splaction, mouseHandler));
		toolBar.addSeparator();
		String id = graph.getId();
		CGObject parent_graph = graph;
		// A reduced graph's id carries the "(r)" suffix. The text before its last occurrence is
		// looked up in the graph hierarchy; when found, that graph becomes the target of the show
		// and edit-whole-graph actions, otherwise the reduced graph itself is used. Example: id
		// "g12(r)" looks up "g12".
		if (reduced) {
			HierarchyProperty gprop = (HierarchyProperty) EditorManager
					.instance().getGraphSet().getProperty("GRAPH_HIERARCHY");
			CGObject rgraph = gprop.searchById(id.substring(0, id
					.lastIndexOf("(r)")));
			if (rgraph != null)
				parent_graph = rgraph;
			toolBar.add(new SmallButton(new ShowAction(editor, parent_graph),
					mouseHandler));
			toolBar.add(new SmallButton(new EditWholeGraphAction(editor,
					parent_graph), mouseHandler));
		}
		toolBar.add(new SmallButton(new PinAction(editor), mouseHandler));
		DimensionSelectorButton dsb = new DimensionSelectorButton(graph, item);
		dsb.addToToolBar(toolBar);
		return toolBar;
	}

	/**
	 * Create a new empty fact graph with a generated identifier used as its
	 * label.
	 * 
	 * @param parent_graph
	 *            the graph in which the new graph must be inserted as a nested
	 *            graph
	 * @return the new nested graph
	 */
	protected CGObject createNestedGraph(CGObject parent_graph) {
		// parent_graph is used only in this log line. The new graph is not attached anywhere here;
		// editAnnotation adds it to the hierarchy and links it from a nested-graph vertex
		// afterwards.
		System.out.println("createNestedGraph id=" + parent_graph.getId());
		CGObject new_graph = null;
		String new_graph_id = null;
		String label = null;

		HierarchyProperty hp = (HierarchyProperty) EditorManager.instance()
				.getGraphSet().getProperty("GRAPH_HIERARCHY");
		new_graph = new CGObject();
		// A VMID string gives an identifier meant to be unique across virtual machines. Since
		// label is still null at the check below, the identifier also becomes the label and the
		// display text.
		new_graph_id = new VMID().toString();
		new_graph.addProperty(new StringProperty("ID", new_graph_id,
				"Identifier"));
		new_graph.addProperty(new NatureProperty(7));
		new_graph.addProperty(new StringProperty("graph_type", "fact",
				"nature of the graph"));
		new_graph.addProperty(new StringProperty("set", "default_set",
				"graph family"));
		new_graph.addProperty(new SGGraphProperty("GRAPH_PROPERTY"));
		new_graph.addProperty(new CorefProperty("COREF"));
		if (label == null || label.length() < 1)
			label = new_graph.getId();
		new_graph.addProperty(new StringProperty("DISPLAY_TEXT", label,
				"displayed text"));
		new_graph.addProperty(new StringProperty("LABEL", label, "graph label"));

		return new_graph;
	}

	/**
	 * create a bond between vertices <code>parent</code> and <code>child</code>
	 * 
	 * @param parent
	 * @param child
	 */
	private CGObjectConnection createEdge(CGObject parent, CGObject child) {
		// Builds a connection of nature 11 from parent to child, with begin-edge style 4 and a
		// black line colour.
		CGObjectConnection cnx = new CGObjectConnection(parent, child);
		cnx.addProperty(new NatureProperty(11));
		cnx.addProperty(new IntegerProperty("DISPLAY_EDGE_BEGIN_STYLE",
				4, "endline style"));
		cnx.addProperty(new ColorProperty("DISPLAY_LINE_COLOR", Color.black,
				"foreground"));
		return cnx;
	}

	/** the button used to select the displayed dimension */
	protected class DimensionSelectorButton extends DropDownButton {

		/** the graph being edited */
		private CGObject graph;
		/** the edited resource item */
		private IResourceItem item;

		/** the constructor */
		public DimensionSelectorButton(CGObject graph, IResourceItem item) {
			// The button starts out showing the current dimension's label with the nesting-type
			// icon, or "Top level" with the eye icon when no dimension is chosen.
			this.graph = graph;
			this.item = item;
			if (current_dimension == null) {
				setText("Top level");
				setIcon(new ImageIcon(TallaTecEditor.class
						.getResource("resources/eye2.gif")));
			} else {
				setText((String) current_dimension.getPropertyValue("LABEL"));
				setIcon(new ImageIcon(TallaTecEditor.class
						.getResource("resources/nesting_type.png")));
			}
		}

		/**
		 * Called when the menu is expanded. This is where we fill the menu with
		 * the items.
		 */
		protected JPopupMenu getPopupMenu() {
			// Rebuilt each time the menu opens. Without a vocabulary no menu is returned.
			// Otherwise a Top level entry comes first, followed by the resource type's thematic
			// names, which the TreeSet deduplicates and sorts alphabetically; each name is
			// resolved to a nesting type by label.
			Vocabulary voc = EditorManager.instance().getVocabulary();
			if (voc == null)
				return null;
			TreeSet<String> set = new TreeSet<String>();
			Enumeration<String> e = item.getType().getThematicNames();
			while (e.hasMoreElements()) {
				String nm = e.nextElement();
				set.add(nm);
			}
			JPopupMenu menu = new JPopupMenu();
			final Font menuFont = new Font("SansSerif", Font.PLAIN, 11);
			boolean to_nested_graph = false;
			{
				// top level
				menu.add(new AbstractAction("Top level") {
					public void actionPerformed(ActionEvent evt) {
						setText("Top level");
						setIcon(new ImageIcon(TallaTecEditor.class
								.getResource("resources/eye2.gif")));
						// current_dimension must change before editAnnotation runs, since
						// editAnnotation branches on it. Exceptions from reopening are printed
						// rather than passed on, so the menu action always returns normally.
						current_dimension = null;
						try {
							clearGraphs();
							editAnnotation(graph, item);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).setFont(menuFont);
				menu.addSeparator();
				// to_nested_graph ends true only when the button's state matches a listed entry:
				// top level with no dimension, or a dimension whose id equals one of the listed
				// nesting types. Otherwise a message is printed after the loop.
				to_nested_graph = true;
				if (current_dimension == null)
					setText("Top level");
				else
					to_nested_graph = false;
			}
			HierarchyProperty hp = (HierarchyProperty) voc
					.getProperty("NESTING_TYPE_HIERARCHY");
			Iterator iterator = set.iterator();
			while (iterator.hasNext()) {
				final String label = (String) iterator.next();
				final CGObject cog = hp.searchByLabel(label);
				// The entry matching the current dimension resets the button's text and icon,
				// keeping the button in step with current_dimension each time the menu is rebuilt.
				if (current_dimension != null
						&& current_dimension.getId().equals(cog.getId())) {
					setText((String) cog.getPropertyValue("LABEL"));
					setIcon(new ImageIcon(TallaTecEditor.class
							.getResource("resources/nesting_type.png")));
					to_nested_graph = true;
				}
				AbstractAction action = new AbstractAction((String) cog
						.getPropertyValue("LABEL"), new ImageIcon(
						TallaTecEditor.class
								.getResource("resources/nesting_type.png"))) {
					public void actionPerformed(ActionEvent evt) {
						setText((String) cog.getPropertyValue("LABEL"));
						setIcon(new ImageIcon(TallaTecEditor.class
								.getResource("resources/nesting_type.png")));
						// Each entry captures its own nesting type cog, so choosing it makes that
						// type the dimension and then reopens the annotation through
						// editAnnotation.
						current_dimension = cog;
						try {
							clearGraphs();
							editAnnotation(graph, item);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				};
				menu.add(action).setFont(menuFont);
			}
			if (!to_nested_graph) {
				System.out
						.println("Problem: Display manager must create new nesting before this point");
			}
			return menu;
		}
	}

}
