/*
 * Shows the concept type hierarchy of the project's vocabulary as a graph and writes it back.
 * display reads the types and their stored places, the kind-of edges and the banned type sets, and
 * inserts vertices before the edges that join them. edit runs display, may arrange the result, and
 * then clears the dirty flag and the undo history, so opening the editor is not a change. save
 * builds a new hierarchy from the type cells and kind-of edges on screen and passes it, with the
 * places, to the vocabulary. It then replaces every banned conjunction with those read from the
 * ban vertices.
 */
package fr.prineno.rcr.tallatec2.ui.edition;

import fr.prineno.rcr.tallatec2.kernel.model.BannedTypes;
import fr.prineno.rcr.tallatec2.kernel.model.IEdge;
import fr.prineno.rcr.tallatec2.kernel.util.Hierarchy;
import fr.prineno.rcr.tallatec2.ui.edition.factory.BanConnection;
import fr.prineno.rcr.tallatec2.ui.edition.factory.BanFactory;
import fr.prineno.rcr.tallatec2.ui.edition.factory.KindOfConnection;
import fr.prineno.rcr.tallatec2.ui.edition.factory.ConceptTypeFactory;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.BanEdge;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.BanVertex;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.DisplayedEdge;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.DisplayedVertex;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.KindOfEdge;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.NestedGraphVertex;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.ConceptTypeVertex;
import fr.prineno.rcr.tallatec2.ui.project.ITallatecProject;
import fr.prineno.rcr.tallatec2.ui.util.Preferences;

import java.awt.Font;
import java.awt.Point;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeSet;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Editor for the concept type hierarchy: each concept type is a vertex and each kind-of link is an
 * edge from the supertype to the subtype. Each banned conjunction of types is a ban vertex joined
 * to its types.
 */
public class ConceptTypeEdition extends JGraphEdition {

	public ConceptTypeEdition(ITallatecProject project) {
		super(project, project.getVocabulary(), project.getVocabulary().getConceptTypeHierarchy(), false);
	}

	@Override
	public String getName() {
		return "concept type hierarchy";
	}

	@Override
	public String getTitle() {
		return this.getName();
	}

	@Override
	protected void init() {
		this.addFactory(new ConceptTypeFactory(this.project));
		this.addConnectionHandler(new KindOfConnection(this.project));
		this.addFactory(new BanFactory(this.project));
		this.addConnectionHandler(new BanConnection(this.project));
	}

	/**
	 * Shows the hierarchy, arranged when the preference asks for it or when the types have no
	 * place yet.
	 */
	@Override
	public void edit() {
		this.display();
		ArrayList<DisplayedVertex> v = this.jgraph.getAllVertices();
		// Only the first vertex is checked: a negative x there is taken to mean that the types
		// were never placed.
		if (v.size() > 0 && (Preferences.arrangeTypeHierarchy() || v.get(0).getX() < 0))
			this.arrange("sugiyama_vertical");
		// Arranging moves cells, so the flag and the undo history are cleared after it and not
		// just after display.
		this.dirty = false;
		this.undoManager.discardAllEdits();
	}

	/**
	 * Writes the types shown, their places, the kind-of edges and the banned conjunctions back into
	 * the vocabulary.
	 */
	@Override
	public void save() throws Exception {
		HashMap<String, Point> coordinates = new HashMap<>();
		// A fresh hierarchy with the same id holds only what is on screen, so a type or edge
		// deleted in the editor does not come back.
		Hierarchy newHierarchy = new Hierarchy(this.project.getVocabulary().getConceptTypeHierarchy().getId());
		// Only top-level cells are visited, and ban vertices fail the instanceof check, so only
		// types enter the hierarchy.
		for (Object cell : this.jgraph.getRoots())
			if (cell instanceof TallatecGraphCell
					&& ((TallatecGraphCell) cell).getDisplayedVertex() instanceof ConceptTypeVertex) {
				DisplayedVertex vertex = ((TallatecGraphCell) cell).getDisplayedVertex();
				Rectangle2D rect = this.jgraph.getCellBounds(cell);
				// A cell with no bounds leaves its vertex at the place it already had.
				if (rect != null)
					vertex.setPosition((int) rect.getX(), (int) rect.getY());
				newHierarchy.addVertex(vertex.getId());
				coordinates.put(vertex.getId(), vertex.getPosition());
			}
		for (DisplayedEdge edge : this.jgraph.getAllEdges())
			if (edge instanceof KindOfEdge)
				newHierarchy.addEdge(edge.getTarget().getId(), edge.getSource().getId());
		this.project.getVocabulary().updateConceptTypes(newHierarchy, coordinates);
		// each ban vertex bans the conjunction of the types it is joined to
		LinkedHashMap<BanVertex, TreeSet<String>> bans = new LinkedHashMap<>();
		for (DisplayedVertex vertex : this.jgraph.getAllVertices())
			if (vertex instanceof BanVertex)
				bans.put((BanVertex) vertex, new TreeSet<String>());
		for (DisplayedEdge edge : this.jgraph.getAllEdges())
			if (edge instanceof BanEdge && bans.containsKey(((BanEdge) edge).getBanVertex()))
				bans.get(((BanEdge) edge).getBanVertex()).add(((BanEdge) edge).getTypeVertex().getId());
		BannedTypes banned = this.project.getVocabulary().getBannedTypes();
		// Every existing ban is removed through the iterator first, so a ban vertex deleted on
		// screen is dropped from the vocabulary.
		for (Iterator<TreeSet<String>> it = banned.getBannedTypesIterator(); it.hasNext();) {
			it.next();
			it.remove();
		}
		for (TreeSet<String> types : bans.values())
			if (!types.isEmpty())
				banned.addBannedType(types);
		this.dirty = false;
	}

	/**
	 * Display the concept types and their kind-of edges.
	 */
	protected void display() {
		Map<String, DisplayedVertex> vertices = new HashMap<>();
		Hierarchy hierarchy = this.project.getVocabulary().getConceptTypeHierarchy();
		for (Iterator<String> iv = hierarchy.iteratorVertex(); iv.hasNext();) {
			ConceptTypeVertex vertex = new ConceptTypeVertex(iv.next());
			vertices.put(vertex.getId(), vertex);
			Point p = this.project.getVocabulary().getConceptTypePosition(vertex.getId());
			if (p != null)
				vertex.setPosition(p.x, p.y);
			this.updated(vertex);
		}
		this.insertVertices(new ArrayList<>(vertices.values()));
		ArrayList<DisplayedEdge> edges = new ArrayList<>();
		for (Iterator<IEdge> ie = hierarchy.iteratorEdge(); ie.hasNext();) {
			IEdge iedge = ie.next();
			// The hierarchy edge's target becomes the displayed edge's source; save undoes this
			// swap.
			KindOfEdge koe = new KindOfEdge(vertices.get(iedge.getTarget()), vertices.get(iedge.getSource()));
			edges.add(koe);
			this.updatedCnx(koe);
		}
		this.insertEdges(edges, null);
		// a ban vertex stands right of its first type
		ArrayList<DisplayedVertex> banVertices = new ArrayList<>();
		ArrayList<DisplayedEdge> banEdges = new ArrayList<>();
		int n = 0;
		for (Iterator<TreeSet<String>> it = this.project.getVocabulary().getBannedTypes().getBannedTypesIterator(); it
				.hasNext();) {
			TreeSet<String> types = it.next();
			// Ban ids are numbered in iterator order from 1 and are rebuilt on each display, so
			// they are not stored in the vocabulary.
			BanVertex ban = new BanVertex("_ban" + (++n));
			this.updated(ban);
			for (String type : types)
				if (vertices.get(type) != null) {
					// The ban is placed from the first type in sorted order that has a place. For
					// example, a type at (200, 50) puts the ban at (300, 80). A type missing from
					// the hierarchy gets no edge.
					if (ban.getX() < 0 && vertices.get(type).getX() >= 0)
						ban.setPosition(vertices.get(type).getX() + 100, vertices.get(type).getY() + 30);
					banEdges.add(new BanEdge(ban, vertices.get(type)));
				}
			banVertices.add(ban);
		}
		this.insertVertices(banVertices);
		this.insertEdges(banEdges, null);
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
		// The separator is added even when no object is focused, so the menu then starts with one.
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
