/*
 * Shows the vocabulary's nesting type hierarchy as a graph and writes it back. display makes one
 * vertex per type at its stored place and one kind-of edge per hierarchy edge. edit then arranges
 * the layout when needed and clears the dirty flag and the undo history. save builds a fresh
 * hierarchy from the current cells and edges and hands it, with the positions, to the vocabulary.
 */
package fr.prineno.rcr.tallatec2.ui.edition;

import fr.prineno.rcr.tallatec2.kernel.model.IEdge;
import fr.prineno.rcr.tallatec2.kernel.util.Hierarchy;
import fr.prineno.rcr.tallatec2.ui.edition.factory.KindOfConnection;
import fr.prineno.rcr.tallatec2.ui.edition.factory.NestingTypeFactory;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.DisplayedEdge;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.DisplayedVertex;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.KindOfEdge;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.NestedGraphVertex;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.NestingTypeVertex;
import fr.prineno.rcr.tallatec2.ui.project.ITallatecProject;
import fr.prineno.rcr.tallatec2.ui.util.Preferences;

import java.awt.Font;
import java.awt.Point;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Editor for the nesting type hierarchy: each nesting type is a vertex and each kind-of link is an
 * edge from the supertype to the subtype.
 */
public class NestingTypeEdition extends JGraphEdition {

	public NestingTypeEdition(ITallatecProject project) {
		super(project, project.getVocabulary(), project.getVocabulary().getNestingTypeHierarchy(), false);
	}

	@Override
	public String getName() {
		return "nesting type hierarchy";
	}

	@Override
	public String getTitle() {
		return this.getName();
	}

	@Override
	protected void init() {
		this.addFactory(new NestingTypeFactory(this.project));
		this.addConnectionHandler(new KindOfConnection(this.project));
	}

	/**
	 * Shows the hierarchy, arranged when the preference asks for it or when the types have no
	 * place yet.
	 */
	@Override
	public void edit() {
		this.display();
		ArrayList<DisplayedVertex> v = this.jgraph.getAllVertices();
		// Only the first vertex's x is checked; with no vertex at all nothing is arranged.
		if (v.size() > 0 && (Preferences.arrangeTypeHierarchy() || v.get(0).getX() < 0))
			this.arrange("sugiyama_vertical");
		// Showing the hierarchy counts as loading, not editing, so Undo cannot take back its
		// insertion and the edition starts clean.
		this.dirty = false;
		this.undoManager.discardAllEdits();
	}

	/**
	 * Writes the types shown, their places and the kind-of edges back into the vocabulary.
	 */
	@Override
	public void save() throws Exception {
		HashMap<String, Point> coordinates = new HashMap<>();
		// A new hierarchy with the same id is built rather than changing the old one, so types and
		// edges removed in the graph are simply left out.
		Hierarchy newHierarchy = new Hierarchy(this.project.getVocabulary().getNestingTypeHierarchy().getId());
		// getRoots gives only top-level cells, so only vertices that are not held inside another
		// cell are read here.
		for (Object cell : this.jgraph.getRoots())
			if (cell instanceof TallatecGraphCell
					&& ((TallatecGraphCell) cell).getDisplayedVertex() instanceof NestingTypeVertex) {
				DisplayedVertex vertex = ((TallatecGraphCell) cell).getDisplayedVertex();
				Rectangle2D rect = this.jgraph.getCellBounds(cell);
				// Without bounds the vertex keeps its earlier position; coordinates are truncated,
				// so an x of 12.7 is saved as 12.
				if (rect != null)
					vertex.setPosition((int) rect.getX(), (int) rect.getY());
				newHierarchy.addVertex(vertex.getId());
				coordinates.put(vertex.getId(), vertex.getPosition());
			}
		// getAllEdges walks every depth; only KindOfEdge instances become hierarchy edges.
		for (DisplayedEdge edge : this.jgraph.getAllEdges())
			if (edge instanceof KindOfEdge)
				newHierarchy.addEdge(edge.getTarget().getId(), edge.getSource().getId());
		this.project.getVocabulary().updateNestingTypes(newHierarchy, coordinates);
		// Cleared only after the update returns, so an update that throws leaves the edition
		// dirty.
		this.dirty = false;
	}

	/**
	 * Display the nesting types and their kind-of edges.
	 */
	protected void display() {
		// Keyed by type id so that each edge can find the vertices of its two ends.
		Map<String, DisplayedVertex> vertices = new HashMap<>();
		Hierarchy hierarchy = this.project.getVocabulary().getNestingTypeHierarchy();
		for (Iterator<String> iv = hierarchy.iteratorVertex(); iv.hasNext();) {
			NestingTypeVertex vertex = new NestingTypeVertex(iv.next());
			vertices.put(vertex.getId(), vertex);
			Point p = this.project.getVocabulary().getNestingTypePosition(vertex.getId());
			if (p != null)
				vertex.setPosition(p.x, p.y);
			this.updated(vertex);
		}
		// Vertices go in before any edge, since an edge is joined to the cells of its ends.
		this.insertVertices(new ArrayList<>(vertices.values()));
		ArrayList<DisplayedEdge> edges = new ArrayList<>();
		for (Iterator<IEdge> ie = hierarchy.iteratorEdge(); ie.hasNext();) {
			IEdge iedge = ie.next();
			KindOfEdge koe = new KindOfEdge(vertices.get(iedge.getTarget()), vertices.get(iedge.getSource()));
			edges.add(koe);
			this.updatedCnx(koe);
		}
		this.insertEdges(edges, null);
	}

	/**
	 * Returns the pop-up menu on the focused object
	 */
	@Override
	public JPopupMenu createPopupMenu(DisplayedVertex focused_object, NestedGraphVertex nested_graph, DisplayedEdge cnx,
			Point pt) {
		Font menuFont = new Font("SansSerif", Font.PLAIN, 11);
		JPopupMenu menu = new JPopupMenu();
		if (focused_object != null)
			focused_object.createActions(this.project, this, menu, menuFont, pt);
		// The separator is added even when no vertex is focused; the insertion items and the
		// project's edit menu are built for the click point.
		menu.addSeparator();
		for (JMenuItem item : this.createInsertionMenuItems(this.project, pt)) {
			item.setFont(menuFont);
			menu.add(item);
		}
		menu.addSeparator();
		menu.add(this.project.getMenuEdition(pt));
		return menu;
	}
}
