package fr.prineno.rcr.tallatec2.ui.edition;

import fr.prineno.rcr.tallatec2.kernel.model.CGraph;
import fr.prineno.rcr.tallatec2.kernel.model.CREdge;
import fr.prineno.rcr.tallatec2.kernel.model.CgObject;
import fr.prineno.rcr.tallatec2.kernel.model.Concept;
import fr.prineno.rcr.tallatec2.kernel.model.Coreference;
import fr.prineno.rcr.tallatec2.kernel.model.GraphSet;
import fr.prineno.rcr.tallatec2.kernel.model.IEdge;
import fr.prineno.rcr.tallatec2.kernel.model.Relation;
import fr.prineno.rcr.tallatec2.kernel.util.Hierarchy;
import fr.prineno.rcr.tallatec2.ui.action.edit.IndividualizeAction;
import fr.prineno.rcr.tallatec2.ui.action.edit.InsertPatternAction;
import fr.prineno.rcr.tallatec2.ui.action.edit.InsertProtoAction2;
import fr.prineno.rcr.tallatec2.ui.action.edit.OpenEditorAction;
import fr.prineno.rcr.tallatec2.ui.action.edit.OpenEditorWholeGraphAction;
import fr.prineno.rcr.tallatec2.ui.action.edit.PinAction;
import fr.prineno.rcr.tallatec2.ui.action.edit.ShowAction;
import fr.prineno.rcr.tallatec2.ui.edition.factory.ConceptFactory;
import fr.prineno.rcr.tallatec2.ui.edition.factory.ConceptRelationConnection;
import fr.prineno.rcr.tallatec2.ui.edition.factory.CorefConnection;
import fr.prineno.rcr.tallatec2.ui.edition.factory.NestedGraphFactory;
import fr.prineno.rcr.tallatec2.ui.edition.factory.RelationFactory;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.ConceptVertex;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.CorefEdge;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.DisplayedCREdge;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.DisplayedEdge;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.DisplayedObject;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.DisplayedVertex;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.NestedGraphVertex;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.RelationVertex;
import fr.prineno.rcr.tallatec2.ui.project.ITallatecProject;
import fr.prineno.rcr.tallatec2.ui.util.Preferences;

import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.tree.MutableTreeNode;

import org.jgraph.graph.AttributeMap;
import org.jgraph.graph.ConnectionSet;
import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.DefaultPort;
import org.jgraph.graph.GraphConstants;
import org.jgraph.graph.ParentMap;

/**
 * Edition of a graph (fact, pattern, prototypic or individual graph): its concepts, relations,
 * nested graphs (the cells of a nested graph stand inside the cell of its concept) and
 * coreference links. A reduced edition shows only some vertices of the graph; the others stay in
 * the graph when it is saved.
 */
public class CGraphEdition extends JGraphEdition {

	/** only some vertices are shown */
	protected boolean reduced = false;

	/** the top level vertices shown by a reduced edition, null for all */
	protected Set<String> shown = null;

	/** the concepts that stand, in the graph being saved, for concepts of other levels */
	protected HashMap<Concept, Concept> coreferents = new HashMap<Concept, Concept>();

	public CGraphEdition(ITallatecProject prj, GraphSet container, CGraph editedObject) {
		this(prj, container, editedObject, false);
	}

	public CGraphEdition(ITallatecProject prj, GraphSet container, CGraph editedObject, boolean partial) {
		super(prj, container, editedObject, partial);
	}

	public CGraph getGraph() {
		return (CGraph) editedObject;
	}

	public boolean isReduced() {
		return reduced;
	}

	@Override
	public String getName() {
		CGraph graph = getGraph();
		String name = graph.getName() != null ? graph.getName() : graph.getId();
		return reduced ? name + " (reduced)" : name;
	}

	@Override
	public String getTitle() {
		return getName();
	}

	@Override
	protected void init() {
		this.addFactory(new ConceptFactory(this.getProject()));
		this.addFactory(new RelationFactory(this.getProject()));
		this.addFactory(new NestedGraphFactory(this.getProject()));
		this.addConnectionHandler(new ConceptRelationConnection(this.getProject()));
		this.addConnectionHandler(new CorefConnection(this.getProject()));
		this.setGrid(Preferences.showGridCGraph());
	}

	// /////////////////////////////////////////////////////////////
	// DISPLAY
	// /////////////////////////////////////////////////////////////

	/**
	 * Shows the whole graph.
	 */
	@Override
	public void edit() {
		reduced = false;
		shown = null;
		display();
	}

	/**
	 * Shows the selected vertices of the graph and, with showNeighbors, the vertices next to them
	 * (a reduced edition); a null selection shows the whole graph.
	 */
	public void edit(Set<String> selection, boolean showNeighbors) {
		if (selection == null) {
			edit();
			return;
		}
		reduced = true;
		shown = new HashSet<String>(selection);
		if (showNeighbors)
			for (String id : selection)
				shown.addAll(getGraph().getAdjacents(id));
		display();
		refreshMissingEdges();
	}

	/**
	 * Builds and inserts the cells of the graph, then the coreference links between the concepts
	 * shown. The display is neither a change to save nor an edit to undo.
	 */
	protected void display() {
		ConnectionSet connectionSet = new ConnectionSet();
		AttributeMap attributes = new AttributeMap();
		ParentMap parentMap = new ParentMap();
		List<DefaultGraphCell> cells = new ArrayList<DefaultGraphCell>();
		displayGraph(getGraph(), null, new HashMap<String, ConceptVertex>(), cells, attributes, connectionSet, parentMap);

		HashMap<String, TallatecGraphCell> concepts = new HashMap<String, TallatecGraphCell>();
		for (DefaultGraphCell cell : cells)
			if (cell instanceof TallatecGraphCell && ((TallatecGraphCell) cell).getDisplayedVertex() instanceof ConceptVertex)
				concepts.put(((TallatecGraphCell) cell).getDisplayedVertex().getId(), (TallatecGraphCell) cell);
		ArrayList<DefaultGraphCell> corefCells = new ArrayList<DefaultGraphCell>();
		for (IEdge coref : getGraph().getCoreferences().edgeSet()) {
			TallatecGraphCell cell1 = concepts.get(coref.getSource());
			TallatecGraphCell cell2 = concepts.get(coref.getTarget());
			if (cell1 == null || cell2 == null)
				continue;
			CorefEdge edge = new CorefEdge(cell1.getDisplayedVertex(), cell2.getDisplayedVertex());
			TallatecEdgeGraphCell edgeCell = new TallatecEdgeGraphCell(edge);
			attributes.put(edgeCell, edge.createEdgeCellAttributes(project, edgeCell));
			connectionSet.connect(edgeCell, jgraph.getPortForCell(cell1), jgraph.getPortForCell(cell2));
			corefCells.add(edgeCell);
		}
		cells.addAll(corefCells);
		jgraph.getGraphLayoutCache().insert(cells.toArray(), attributes, connectionSet, parentMap);
		dirty = false;
		undoManager.discardAllEdits();
	}

	/**
	 * Appends the cells of a graph and of the graphs nested in its concepts to cells (the nested
	 * ones before the concept holding them), with their attributes, edges and parents. parentCell
	 * is null at the top level. A vertex never placed is put on a grid.
	 */
	protected void displayGraph(CGraph graph, TallatecGraphCell parentCell, Map<String, ConceptVertex> frontier,
			List cells, AttributeMap nestedAttr, ConnectionSet cnxSet, ParentMap parentMap) {
		Hashtable<String, TallatecGraphCell> newCells = new Hashtable<String, TallatecGraphCell>();
		for (Concept concept : graph.getConcepts()) {
			if (parentCell == null && shown != null && !shown.contains(concept.getId()))
				continue;
			ConceptVertex cv = new ConceptVertex(concept);
			TallatecGraphCell cvertex = newVertexCell(graph, cv, cells.size(), newCells);
			Iterator<CGraph> ing = concept.iteratorNestedGraphs();
			if (ing.hasNext())
				cv.setContainer(true);
			while (ing.hasNext()) {
				CGraph ng = ing.next();
				NestedGraphVertex ngv = new NestedGraphVertex(ng);
				updated(ngv);
				TallatecGraphCell ngvertex = new TallatecGraphCell(ngv);
				ngvertex.add(new DefaultPort());
				cells.add(ngvertex);
				Map map = ngv.createCellAttributes(project, ngvertex);
				setVertexPosition(map, cv.getX(), cv.getY());
				nestedAttr.put(ngvertex, map);
				parentMap.addEntry(ngvertex, cvertex);
				displayGraph(ng, ngvertex, frontier, cells, nestedAttr, cnxSet, parentMap);
			}
			addVertexCell(cv, cvertex, parentCell, cells, nestedAttr, parentMap);
		}
		for (Relation relation : graph.getRelations()) {
			if (parentCell == null && shown != null && !shown.contains(relation.getId()))
				continue;
			RelationVertex rv = new RelationVertex(relation);
			TallatecGraphCell rvertex = newVertexCell(graph, rv, cells.size(), newCells);
			addVertexCell(rv, rvertex, parentCell, cells, nestedAttr, parentMap);
		}
		Iterator<CREdge> i = graph.iteratorEdge();
		while (i.hasNext()) {
			CREdge cnx = i.next();
			TallatecGraphCell cell1 = newCells.get(cnx.getSource());
			TallatecGraphCell cell2 = newCells.get(cnx.getTarget());
			if (cell1 == null || cell2 == null)
				continue;
			DisplayedCREdge de = new DisplayedCREdge(cell1.getDisplayedVertex(), cell2.getDisplayedVertex(), cnx.getNumOrder());
			TallatecEdgeGraphCell edgeCell = new TallatecEdgeGraphCell(de);
			nestedAttr.put(edgeCell, de.createEdgeCellAttributes(project, edgeCell));
			cells.add(edgeCell);
			cnxSet.connect(edgeCell, jgraph.getPortForCell(cell1), jgraph.getPortForCell(cell2));
			parentMap.addEntry(edgeCell, parentCell);
		}
	}

	protected TallatecGraphCell newVertexCell(CGraph graph, DisplayedVertex vertex, int rank,
			Hashtable<String, TallatecGraphCell> newCells) {
		updated(vertex);
		if (vertex.getId().equals(graph.getPointer()))
			vertex.setPointer(true);
		if (vertex.getX() < 0 || vertex.getY() < 0)
			vertex.setPosition(20 + (rank % 8) * 90, 20 + (rank / 8) * 60);
		TallatecGraphCell cell = new TallatecGraphCell(vertex);
		cell.add(new DefaultPort());
		newCells.put(vertex.getId(), cell);
		return cell;
	}

	protected void addVertexCell(DisplayedVertex vertex, TallatecGraphCell cell, TallatecGraphCell parentCell, List cells,
			AttributeMap nestedAttr, ParentMap parentMap) {
		cells.add(cell);
		Map map = vertex.createCellAttributes(project, cell);
		setVertexPosition(map, vertex.getX(), vertex.getY());
		nestedAttr.put(cell, map);
		parentMap.addEntry(cell, parentCell);
	}

	/**
	 * Sets, for each concept shown, the number of its edges in the graph that are not shown.
	 */
	public void refreshMissingEdges() {
		ArrayList<DisplayedEdge> edges = getAllEdges();
		ArrayList<DisplayedObject> toRefresh = new ArrayList<DisplayedObject>();
		for (DisplayedVertex dv : getAllVertices()) {
			if (!(dv instanceof ConceptVertex))
				continue;
			int missing = 0;
			for (Iterator<CGraph> it = getGraph().iteratorDeepFirstGraphs(); it.hasNext();) {
				CGraph g = it.next();
				if (g.getConcept(dv.getId()) == ((ConceptVertex) dv).getConcept())
					missing = g.getAdjacents(dv.getId()).size();
			}
			for (DisplayedEdge de : edges)
				if (de instanceof DisplayedCREdge && (de.getSource() == dv || de.getTarget() == dv))
					missing--;
			if (missing != dv.missingEdges()) {
				dv.setMissingEdges(missing);
				toRefresh.add(dv);
			}
		}
		if (!toRefresh.isEmpty())
			refresh(toRefresh);
	}

	// /////////////////////////////////////////////////////////////
	// SAVE
	// /////////////////////////////////////////////////////////////

	/**
	 * Writes the display back into the graph: vertices with their places, edges, nesting and
	 * coreference classes.
	 */
	@Override
	public void save() throws Exception {
		HashSet<String> edited_vertices = new HashSet<String>();
		ArrayList<DisplayedEdge> otherEdges = new ArrayList<DisplayedEdge>();
		saveGraph(jgraph.getTreeNodes(), getGraph(), new ArrayList<String>(), otherEdges, edited_vertices);
		saveCoreferences(otherEdges);
		dirty = false;
	}

	/**
	 * Writes the cells of one level (the top level cells, or those of a nested graph) into the
	 * graph (the places of the vertices that hold no other), then recursively the nested graphs of its concepts,
	 * and those grouped outside any concept. A vertex that is not shown any
	 * more leaves the graph, unless the edition is reduced and the vertex was never shown; the ids
	 * of the vertices that left go to removed. The edges that are neither concept-relation edges
	 * nor inside a level go to otherEdges; the ids of the vertices shown go to edited_vertices.
	 */
	protected void saveGraph(MutableTreeNode[] nodes, CGraph graph, ArrayList<String> removed,
			ArrayList<DisplayedEdge> otherEdges, HashSet<String> edited_vertices) {
		Set<String> level = new LinkedHashSet<String>();
		Hashtable<String, DisplayedObject> history = getRemovedHistory();
		for (MutableTreeNode node : nodes) {
			if (!(node instanceof TallatecGraphCell))
				continue;
			TallatecGraphCell cell = (TallatecGraphCell) node;
			DisplayedVertex vertex = cell.getDisplayedVertex();
			Rectangle2D r = jgraph.getCellBounds(cell);
			if (r == null)
				r = GraphConstants.getBounds(cell.getAttributes());
			if (vertex instanceof ConceptVertex) {
				Concept concept = ((ConceptVertex) vertex).getConcept();
				// the place of a container follows the cells it holds: its own one is kept
				if (r != null && !vertex.isContainer())
					concept.setPosition((int) r.getX(), (int) r.getY());
				if (graph.getConcept(concept.getId()) != concept)
					graph.addVertex(concept);
				level.add(concept.getId());
				ArrayList<CGraph> nested = new ArrayList<CGraph>();
				for (int i = 0; i < cell.getChildCount(); i++) {
					if (!(cell.getChildAt(i) instanceof TallatecGraphCell)
							|| !(((TallatecGraphCell) cell.getChildAt(i)).getDisplayedVertex() instanceof NestedGraphVertex))
						continue;
					TallatecGraphCell ngCell = (TallatecGraphCell) cell.getChildAt(i);
					CGraph ng = ((NestedGraphVertex) ngCell.getDisplayedVertex()).getGraph();
					nested.add(ng);
					if (!contains(concept.iteratorNestedGraphs(), ng))
						concept.addNestedGraph(ng);
					saveGraph(children(ngCell), ng, removed, otherEdges, edited_vertices);
				}
				ArrayList<CGraph> gone = new ArrayList<CGraph>();
				for (Iterator<CGraph> it = concept.iteratorNestedGraphs(); it.hasNext();) {
					CGraph ng = it.next();
					if (!nested.contains(ng) && (!reduced || history.containsKey(ng.getId())))
						gone.add(ng);
				}
				for (CGraph ng : gone)
					concept.removeNestedGraph(ng);
			} else if (vertex instanceof RelationVertex) {
				Relation relation = ((RelationVertex) vertex).getRelation();
				if (r != null)
					relation.setPosition((int) r.getX(), (int) r.getY());
				if (graph.getRelation(relation.getId()) != relation)
					graph.addVertex(relation);
				level.add(relation.getId());
			} else if (vertex instanceof NestedGraphVertex) {
				// a nested graph grouped outside any concept: the model keeps it in a concept of the
				// level, the same from one save to the next
				CGraph ng = ((NestedGraphVertex) vertex).getGraph();
				Concept holder = null;
				for (Concept c : graph.getConcepts())
					if (contains(c.iteratorNestedGraphs(), ng))
						holder = c;
				if (holder == null) {
					holder = ((ConceptVertex) new ConceptFactory(project).createGObject()).getConcept();
					if (r != null)
						holder.setPosition((int) r.getX(), (int) r.getY());
					holder.addNestedGraph(ng);
					graph.addVertex(holder);
				}
				level.add(holder.getId());
				saveGraph(children(cell), ng, removed, otherEdges, edited_vertices);
			}
		}

		// a relation of the level joined to a concept of another level is joined, in the model, to
		// a concept of the level coreferent with that one, the same from one save to the next
		HashMap<String, String> copies = new HashMap<String, String>();
		Coreference corefs = graph.getCoreferences();
		for (DisplayedEdge edge : jgraph.getAllEdges()) {
			if (!(edge instanceof DisplayedCREdge) || ((DisplayedCREdge) edge).getConceptVertex() == null
					|| ((DisplayedCREdge) edge).getRelationVertex() == null)
				continue;
			RelationVertex rv = ((DisplayedCREdge) edge).getRelationVertex();
			Concept c = ((DisplayedCREdge) edge).getConceptVertex().getConcept();
			if (!level.contains(rv.getId()) || level.contains(c.getId()) || copies.containsKey(c.getId()))
				continue;
			String corefClass = corefs.getCorefClass(c.getId());
			Concept copy = null;
			for (Concept k : graph.getConcepts())
				if (!level.contains(k.getId()) && corefClass != null && corefClass.equals(corefs.getCorefClass(k.getId())))
					copy = k;
			if (copy == null) {
				copy = ((ConceptVertex) new ConceptFactory(project).createGObject()).getConcept();
				copy.setPosition(rv.getX(), rv.getY() + 60);
				graph.addVertex(copy);
			}
			copy.setType(c.getType());
			copy.setIndividual(c.getIndividual());
			copies.put(c.getId(), copy.getId());
			coreferents.put(copy, c);
			level.add(copy.getId());
		}

		// vertices no more shown
		ArrayList<String> ids = new ArrayList<String>();
		for (Concept c : graph.getConcepts())
			ids.add(c.getId());
		for (Relation rel : graph.getRelations())
			ids.add(rel.getId());
		for (String id : ids)
			if (!level.contains(id) && (!reduced || history.containsKey(id))) {
				graph.removeVertex(id);
				removed.add(id);
			}

		// edges between the vertices of the level: those shown, and only them
		HashSet<String> shownEdges = new HashSet<String>();
		for (DisplayedEdge edge : jgraph.getAllEdges()) {
			boolean inLevel = level.contains(edge.getSource().getId()) && level.contains(edge.getTarget().getId());
			if (edge instanceof DisplayedCREdge) {
				DisplayedCREdge cr = (DisplayedCREdge) edge;
				if (cr.getConceptVertex() == null || cr.getRelationVertex() == null)
					continue;
				String concept = inLevel ? cr.getConceptVertex().getId() : copies.get(cr.getConceptVertex().getId());
				if (concept == null || !level.contains(cr.getRelationVertex().getId()))
					continue;
				String key = concept + " " + cr.getRelationVertex().getId() + " " + cr.getNumorder();
				if (shownEdges.add(key) && !hasEdge(graph, concept, cr.getRelationVertex().getId(), cr.getNumorder()))
					graph.addEdge(concept, cr.getRelationVertex().getId(), cr.getNumorder());
			} else if (level.contains(edge.getSource().getId()))
				otherEdges.add(edge);
		}
		for (CREdge edge : new ArrayList<CREdge>(graph.getEdges())) {
			Concept c = graph.getConcept(edge);
			Relation rel = graph.getRelation(edge);
			if (c == null || rel == null || !level.contains(c.getId()) || !level.contains(rel.getId()))
				continue;
			if (!shownEdges.contains(c.getId() + " " + rel.getId() + " " + edge.getNumOrder()))
				graph.removeEdge(edge);
		}
		edited_vertices.addAll(level);
		// once every level is saved (a concept moved to another level has left its class)
		if (graph == getGraph()) {
			for (Map.Entry<Concept, Concept> e : coreferents.entrySet()) {
				String name = corefs.getCorefClass(e.getValue().getId());
				if (name == null)
					corefs.add(e.getValue().getId(), name = "coref_" + e.getValue().getId());
				corefs.add(e.getKey().getId(), name);
			}
			coreferents.clear();
		}
	}

	private static MutableTreeNode[] children(TallatecGraphCell cell) {
		MutableTreeNode[] children = new MutableTreeNode[cell.getChildCount()];
		for (int j = 0; j < children.length; j++)
			children[j] = (MutableTreeNode) cell.getChildAt(j);
		return children;
	}

	private static boolean contains(Iterator<CGraph> it, CGraph graph) {
		while (it.hasNext())
			if (it.next() == graph)
				return true;
		return false;
	}

	private static boolean hasEdge(CGraph graph, String concept, String relation, int numorder) {
		return graph.getEdges().contains(new CREdge(concept, relation, numorder))
				|| graph.getEdges().contains(new CREdge(relation, concept, numorder));
	}

	/**
	 * The concepts shown that coreference edges join fall in one class. A class that holds
	 * concepts not shown (reduced edition) is kept, and so is the name of a class when it can be.
	 */
	protected void saveCoreferences(ArrayList<DisplayedEdge> otherEdges) {
		CGraph root = getGraph().getRootGraph();
		Coreference corefs = root.getCoreferences();
		Set<String> shownConcepts = new HashSet<String>();
		for (DisplayedVertex vertex : getAllVertices())
			if (vertex instanceof ConceptVertex)
				shownConcepts.add(vertex.getId());
		HashMap<String, String> oldClass = new HashMap<String, String>();
		Set<String> classesWithHidden = new HashSet<String>();
		Set<String> names = new HashSet<String>();
		for (Iterator<Concept> it = root.iteratorConcept(true); it.hasNext();) {
			String id = it.next().getId();
			String corefClass = corefs.getCorefClass(id);
			if (corefClass == null)
				continue;
			names.add(corefClass);
			if (shownConcepts.contains(id))
				oldClass.put(id, corefClass);
			else
				classesWithHidden.add(corefClass);
		}
		// classes of the concepts shown, from the edges (union-find)
		HashMap<String, String> parent = new HashMap<String, String>();
		for (String id : shownConcepts)
			parent.put(id, id);
		for (DisplayedEdge edge : otherEdges)
			if (edge instanceof CorefEdge && parent.containsKey(edge.getSource().getId())
					&& parent.containsKey(edge.getTarget().getId()))
				parent.put(find(parent, edge.getSource().getId()), find(parent, edge.getTarget().getId()));
		HashMap<String, List<String>> components = new HashMap<String, List<String>>();
		for (String id : shownConcepts) {
			String r = find(parent, id);
			if (!components.containsKey(r))
				components.put(r, new ArrayList<String>());
			components.get(r).add(id);
		}
		int n = 0;
		Set<String> used = new HashSet<String>();
		for (List<String> component : components.values()) {
			String name = null;
			for (String id : component)
				if (classesWithHidden.contains(oldClass.get(id)))
					name = oldClass.get(id);
			if (name == null && component.size() > 1) {
				for (String id : component)
					if (name == null && oldClass.get(id) != null && !used.contains(oldClass.get(id)))
						name = oldClass.get(id);
				while (name == null || used.contains(name))
					name = names.contains("coref" + (++n)) ? null : "coref" + n;
			}
			if (name != null)
				used.add(name);
			for (String id : component)
				if (name == null)
					corefs.remove(id);
				else
					corefs.add(id, name);
		}
	}

	private static String find(Map<String, String> parent, String id) {
		while (!parent.get(id).equals(id))
			id = parent.get(id);
		return id;
	}

	// /////////////////////////////////////////////////////////////
	// POPUP
	// /////////////////////////////////////////////////////////////

	/**
	 * The actions of the vertex, then: its individual, show neighbours (reduced edition), pin, the
	 * prototypic graphs of its type, the individual graph of its marker; the insertions, the
	 * patterns of a nested graph, the nested graph or root graph editions, the whole graph edition
	 * (reduced edition), and the edition menu.
	 */
	@Override
	public JPopupMenu createPopupMenu(DisplayedVertex vertex, final NestedGraphVertex nestedGraph, DisplayedEdge edge,
			Point pt) {
		Font menuFont = new Font("SansSerif", Font.PLAIN, 11);
		JPopupMenu menu = new JPopupMenu();
		final CGraph graph = getGraph();
		if (vertex != null) {
			// the actions on the selection (pin, show neighbours) act on the vertex clicked
			if (!getSelected().contains(vertex))
				jgraph.setSelectionCell(jgraph.getGraphCell(vertex));
			vertex.createActions(project, this, menu, menuFont, pt);
			menu.addSeparator();
		}
		if (vertex instanceof ConceptVertex) {
			ConceptVertex cv = (ConceptVertex) vertex;
			menu.add(new IndividualizeAction(project, cv, null)).setFont(menuFont);
			if (reduced) {
				JCheckBoxMenuItem showItem = new JCheckBoxMenuItem(new ShowAction(project, this, graph));
				showItem.setState(cv.alwaysDisplayed());
				menu.add(showItem).setFont(menuFont);
			}
			JCheckBoxMenuItem pinItem = new JCheckBoxMenuItem(new PinAction(project, this));
			pinItem.setState(cv.pinned());
			menu.add(pinItem).setFont(menuFont);
			addPrototypics(menu, menuFont, cv.getConcept(), vertex, nestedGraph);
			String marker = cv.getConcept().getIndividual();
			CGraph individualGraph = marker == null ? null : project.getKnowledgeBase().getIndividualGraph(marker);
			if (individualGraph != null && individualGraph != graph) {
				Action open = new OpenEditorAction(project, individualGraph);
				open.putValue(Action.NAME, "Edit individual graph");
				menu.add(open).setFont(menuFont);
			}
			menu.addSeparator();
		} else if (vertex instanceof RelationVertex) {
			addPrototypics(menu, menuFont, ((RelationVertex) vertex).getRelation(), vertex, nestedGraph);
			menu.addSeparator();
		}

		for (JMenuItem item : createInsertionMenuItems(project, pt)) {
			item.setFont(menuFont);
			menu.add(item);
		}
		menu.addSeparator();

		// patterns of the nested graph clicked, or of the nested graph edited alone
		String nestingType = null;
		if (nestedGraph != null && nestedGraph.getGraph().getType().length > 0)
			nestingType = nestedGraph.getGraph().getType()[0];
		else if (vertex == null && graph.getRootGraph() != graph && graph.getType().length > 0)
			nestingType = graph.getType()[0];
		if (nestingType != null) {
			JMenu patternMenu = new JMenu("Insert pattern");
			Hierarchy nestingTypes = project.getVocabulary().getNestingTypeHierarchy();
			for (CGraph pattern : project.getKnowledgeBase().getPatternGraphSet().values())
				if (pattern.getPointerType() == null || (nestingTypes.containsVertex(nestingType)
						&& nestingTypes.containsVertex(pattern.getPointerType()) && nestingTypes.isKindOf(nestingType,
								pattern.getPointerType())))
					patternMenu.add(new InsertPatternAction(project, graph, nestedGraph, pattern, this, pt)).setFont(menuFont);
			if (patternMenu.getItemCount() > 0)
				menu.add(patternMenu).setFont(menuFont);
		}
		if (nestedGraph != null)
			menu.add(new AbstractAction("Edit nested graph") {
				public void actionPerformed(ActionEvent e) {
					project.getEditionHandler().zoomInGraph(nestedGraph.getGraph());
				}
			}).setFont(menuFont);
		if (graph.getRootGraph() != graph)
			menu.add(new AbstractAction("Edit root graph") {
				public void actionPerformed(ActionEvent e) {
					project.getEditionHandler().zoomOutGraph(graph, true);
				}
			}).setFont(menuFont);
		if (reduced)
			menu.add(new OpenEditorWholeGraphAction(project, graph)).setFont(menuFont);

		menu.addSeparator();
		menu.add(project.getMenuEdition(pt));
		return menu;
	}

	/**
	 * The prototypic graphs whose pointed type the vertex's type is a kind of.
	 */
	protected void addPrototypics(JPopupMenu menu, Font menuFont, CgObject cog, DisplayedVertex vertex,
			NestedGraphVertex nestedGraph) {
		ArrayList<CGraph> protos = project.getPrototypics(cog);
		if (protos.isEmpty())
			return;
		JMenu protoMenu = new JMenu("Insert prototypic graph");
		for (CGraph proto : protos)
			protoMenu.add(new InsertProtoAction2(project, getGraph(), vertex, proto, nestedGraph, this)).setFont(menuFont);
		menu.add(protoMenu).setFont(menuFont);
	}
}
