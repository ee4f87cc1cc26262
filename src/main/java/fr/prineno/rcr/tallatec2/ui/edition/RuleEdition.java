/*
 * Edits a Rule, a conceptual graph whose concepts and relations each belong to the hypothesis or
 * the conclusion, in a graph view split into two regions. displayGraph recursively turns concepts,
 * nested graphs, relations and concept-relation edges into JGraph cells. While it does so it
 * records the coupled frontier concepts and four limit fields. display then adds frontier edges
 * for the rule's hypothesis-conclusion couples, inserts all cells in one batch and collapses
 * nested graphs. It chooses the split's orientation and position from the limits, moving the
 * conclusion vertices when the two parts overlap. save writes the graph back through saveGraph and
 * rebuilds the couples from frontier edges.
 */
package fr.prineno.rcr.tallatec2.ui.edition;

import fr.prineno.rcr.tallatec2.kernel.model.CGraph;
import fr.prineno.rcr.tallatec2.kernel.model.CREdge;
import fr.prineno.rcr.tallatec2.kernel.model.Concept;
import fr.prineno.rcr.tallatec2.kernel.model.GraphSet;
import fr.prineno.rcr.tallatec2.kernel.model.Relation;
import fr.prineno.rcr.tallatec2.kernel.model.Rule;
import fr.prineno.rcr.tallatec2.ui.edition.factory.ConceptFactory;
import fr.prineno.rcr.tallatec2.ui.edition.factory.ConceptRelationConnection;
import fr.prineno.rcr.tallatec2.ui.edition.factory.FrontierConnection;
import fr.prineno.rcr.tallatec2.ui.edition.factory.NestedGraphFactory;
import fr.prineno.rcr.tallatec2.ui.edition.factory.RelationFactory;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.ConceptVertex;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.DisplayedCREdge;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.DisplayedEdge;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.DisplayedVertex;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.FrontierEdge;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.NestedGraphVertex;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.RelationVertex;
import fr.prineno.rcr.tallatec2.ui.project.ITallatecProject;
import fr.prineno.rcr.tallatec2.ui.util.Preferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JSplitPane;
import javax.swing.tree.MutableTreeNode;

import org.jgraph.graph.AttributeMap;
import org.jgraph.graph.ConnectionSet;
import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.DefaultPort;
import org.jgraph.graph.GraphConstants;
import org.jgraph.graph.ParentMap;
import org.jgraph.graph.Port;

public class RuleEdition extends CGraphEdition {

    /**
     * Largest X among hypothesis concepts and relations seen by displayGraph, or -1 while none is
     * seen. Positions are clamped to at least 0, so -1 cannot be a real coordinate.
     */
    private int rightHypothesisLimit = -1;

    /**
     * Smallest X among conclusion concepts and relations seen by displayGraph, or -1 while none is
     * seen.
     */
    private int leftConclusionLimit = -1;

    /**
     * Largest Y among hypothesis concepts and relations seen by displayGraph, or -1 while none is
     * seen.
     */
    private int bottomHypothesisLimit = -1;

    /**
     * Smallest Y among conclusion concepts and relations seen by displayGraph, or -1 while none is
     * seen.
     */
    private int topConclusionLimit = -1;

    public RuleEdition(final ITallatecProject prj, final GraphSet container,
            final Rule editedObject) {
        // Same as the four-argument constructor with partial set to false.
        this(prj, container, editedObject, false);
    }

    public RuleEdition(final ITallatecProject prj, final GraphSet container,
            final Rule editedObject, final boolean partial) {
        super(prj, container, editedObject, partial);
    }

    @Override
    protected void init() {
        this.addFactory(new ConceptFactory(this.getProject()));
        this.addFactory(new RelationFactory(this.getProject()));
        this.addFactory(new NestedGraphFactory(this.getProject()));

        // Add authorized connections
        this.addConnectionHandler(new ConceptRelationConnection(
                this.getProject()) {
            @Override
            public boolean acceptConnection(final DisplayedVertex cog1,
                    final DisplayedVertex cog2) {
                // On top of the base rule, a concept-relation link is accepted only when both ends
                // are hypothesis or both are conclusion, so the two parts are never joined by
                // ordinary edges.
                return super.acceptConnection(cog1, cog2)
                        && (cog1.isConclusion() == cog2.isConclusion());
            }
        });
        // Frontier links drawn with this handler are what save turns into hypothesis-conclusion
        // couples.
        this.addConnectionHandler(new FrontierConnection(this.project));

        this.setGrid(Preferences.showGridCGraph());
    }

    @Override
    public void save() throws Exception {
        if (!this.isDirty()) {
            return;
        }
        this.jgraph.updateSplitVertices();
        final ArrayList<DisplayedEdge> otherEdges = new ArrayList<>();
        final MutableTreeNode[] roots = this.jgraph.getTreeNodes();
        final HashSet<String> edited_vertices = new HashSet<>();
        // otherEdges starts empty and is filled by saveGraph. The loop below examines it for
        // frontier edges.
        this.saveGraph(roots, ((CGraph) this.editedObject),
                new ArrayList<String>(), otherEdges, edited_vertices);

        final ArrayList<String> removed = new ArrayList<>();
        for (final String s : this.getRemovedHistory().keySet()) {
            removed.add(s);
        }

        // Save couplings
        ((Rule) this.editedObject).clearCouples();

        for (final DisplayedEdge edge : otherEdges) {
            if (edge instanceof FrontierEdge) {
                if ((edge.getSource() instanceof ConceptVertex)
                        && (edge.getTarget() instanceof ConceptVertex)) {
                    final ConceptVertex c1 = (ConceptVertex) edge.getSource();
                    final ConceptVertex c2 = (ConceptVertex) edge.getTarget();
                    // A frontier edge joining two hypothesis or two conclusion concepts is
                    // skipped, because a couple always pairs one of each.
                    if (c1.isConclusion() == c2.isConclusion()) {
                        continue;
                    }
                    // Roles come from each concept's conclusion flag, not from the edge direction.
                    // An edge from conclusion c1 to hypothesis c2 gives the couple (c2, c1).
                    final String idHypt = c1.isConclusion() ? c2.getId() : c1
                            .getId();
                    final String idConc = c1.isConclusion() ? c1.getId() : c2
                            .getId();
                    ((Rule) this.editedObject).addCouple(idHypt, idConc);
                }
            }
        }

        this.dirty = false;
    }

    @Override
    public void edit(final Set<String> selection, final boolean showNeighbors) {
        // selection and showNeighbors are not used; the whole rule is displayed.
        this.display();
    }

    // /////////////////////////////////////////////////////////////
    //
    // INTERNAL METHODS - DISPLAY
    //
    // /////////////////////////////////////////////////////////////

    /**
     * Fill the graph with the CGraph edited object. All concepts, relations, ... are added and edited.
     */
    protected void display() {
        // Filled by displayGraph with every displayed concept that the rule couples, keyed by
        // concept id. The frontier loop below looks up both ends of a couple here.
        final Map<String, ConceptVertex> edited_frontier_concepts = new HashMap<>();
        final ConnectionSet connectionSet = new ConnectionSet();
        // Collects the attribute map of each new cell, keyed by cell, for the single batch insert
        // below.
        final AttributeMap nested = new AttributeMap();
        // Map. Defines which cell is the parent of another cell
        final ParentMap parentMap = new ParentMap();
        final List<DefaultGraphCell> cells = new ArrayList<>();

        // First build cells and insert vertices
        this.displayGraph((CGraph) this.editedObject, null,
                edited_frontier_concepts, cells, nested,
                connectionSet, parentMap);

        // Then build frontier edge cells
        final ArrayList<TallatecEdgeGraphCell> edgeCellToAdd = new ArrayList<>();
        // Each hypothesis frontier id is paired with its conclusion. A couple whose concepts were
        // not both recorded by displayGraph gets no edge.
        final Iterator<String> itHyptFrontier = ((Rule) this.editedObject)
                .iteratorHypothesisFrontier();
        while (itHyptFrontier.hasNext()) {
            final String idHypt = itHyptFrontier.next();
            final String idConc = ((Rule) this.editedObject)
                    .getConclusionOf(idHypt);
            if ((idConc != null) && (idHypt != null)) {
                final ConceptVertex cvHypt = edited_frontier_concepts
                        .get(idHypt);
                final ConceptVertex cvConc = edited_frontier_concepts
                        .get(idConc);
                if ((cvHypt != null) && (cvConc != null)) {
                    final FrontierEdge frontierEdge = new FrontierEdge(cvHypt,
                            cvConc);
                    final TallatecEdgeGraphCell edgeCell = new TallatecEdgeGraphCell(
                            frontierEdge);
                    Object source = null;
                    Object target = null;
                    // Scans all cells to find the ports of the two coupled concept cells. If a
                    // cell is not found, its end stays null.
                    for (final DefaultGraphCell cell : cells) {
                        if (cell instanceof TallatecGraphCell) {
                            if (((TallatecGraphCell) cell).getDisplayedVertex() == cvHypt) {
                                source = this.jgraph.getPortForCell(cell);
                            } else if (((TallatecGraphCell) cell)
                                    .getDisplayedVertex() == cvConc) {
                                target = this.jgraph.getPortForCell(cell);
                            }
                        }
                    }
                    final Map map = frontierEdge.createEdgeCellAttributes(
                            this.project, edgeCell);
                    GraphConstants.setResize(map, true);
                    nested.put(edgeCell, map);
                    edgeCellToAdd.add(edgeCell);
                    connectionSet.connect(edgeCell, source, target);
                }
            }
        }

        // Frontier edge cells are appended after all vertex and edge cells. Everything is then
        // inserted in one call, together with attributes, connections and parent entries.
        cells.addAll(edgeCellToAdd);
        // Insert graph cells.
        this.jgraph.getGraphLayoutCache().insert(cells.toArray(),
                nested, connectionSet, parentMap);
        // Collapse the nested graphs
        final List groups = new ArrayList<>();
        // Every nested graph cell is gathered and collapsed after insertion.
        for (final Object node : cells) {
            if ((node instanceof TallatecGraphCell)
                    && ((TallatecGraphCell) node).getDisplayedVertex()
                            .isNestedGraph()) {
                groups.add(node);
            }
        }
        this.jgraph.getGraphLayoutCache().collapse(groups.toArray());

        // Split decision below. Case one: the conclusion limits are incomplete while a hypothesis
        // limit exists. Case two: a conclusion limit is positive while a hypothesis limit is
        // missing. Case three: one part has both limits. Otherwise a default is used.
        boolean move_conclusion = false;
        int coord = -1;
        int orientation = -1;
        // Determine location of split
        if (((this.topConclusionLimit < 0) || (this.leftConclusionLimit < 0))
                && ((this.rightHypothesisLimit >= 0) || (this.bottomHypothesisLimit >= 0))) {
            // No conclusion found
            if (this.rightHypothesisLimit > this.bottomHypothesisLimit) {
                // Only the hypothesis side is placed. If it extends further right than down, the
                // split goes below it. With right 400 and bottom 200, the split is vertical at
                // y=250; otherwise it is horizontal at right plus 80.
                coord = this.bottomHypothesisLimit + 50;
                orientation = JSplitPane.VERTICAL_SPLIT;
            } else {
                coord = this.rightHypothesisLimit + 80;
                orientation = JSplitPane.HORIZONTAL_SPLIT;
            }
        } else if (((this.topConclusionLimit > 0)
                || (this.leftConclusionLimit > 0))
                && ((this.rightHypothesisLimit < 0) || (this.bottomHypothesisLimit < 0))) {
            // Only the conclusion side is placed. The split goes 20 before its nearer edge, on the
            // axis where it lies further out, and never below 5. With top 10 and left 0, the split
            // is vertical at 5.
            if (this.topConclusionLimit > this.leftConclusionLimit) {
                coord = this.topConclusionLimit - 20;
                if (coord < 5) {
                    coord = 5;
                }
                orientation = JSplitPane.VERTICAL_SPLIT;
            } else {
                coord = this.leftConclusionLimit - 20;
                if (coord < 5) {
                    coord = 5;
                }
                orientation = JSplitPane.HORIZONTAL_SPLIT;
            }
        } else if (((this.topConclusionLimit >= 0) && (this.leftConclusionLimit >= 0))
                || ((this.rightHypothesisLimit >= 0) && (this.bottomHypothesisLimit >= 0))) {
            // Both top, left, right and bottom determined -> we have to decide
            // we can't compute directly with limits because they could be inside the cell
            orientation = -1;
            // The hypothesis reaches past the conclusion's left and top edges, so the parts
            // overlap. The axis with the smaller overlap is chosen and the conclusion is moved
            // later. With right 300, left 250, bottom 200 and top 100, the overlaps are 50 and
            // 100, so the split is horizontal at 300.
            if ((this.rightHypothesisLimit >= this.leftConclusionLimit)
                    && (this.bottomHypothesisLimit >= this.topConclusionLimit)) {
                if (Math.abs(this.rightHypothesisLimit
                        - this.leftConclusionLimit) <= Math
                        .abs(this.bottomHypothesisLimit
                                - this.topConclusionLimit)) {
                    // Conclusion must be moved to right of hypothesis
                    orientation = JSplitPane.HORIZONTAL_SPLIT;
                    coord = this.rightHypothesisLimit;
                } else {
                    // Conclusion must be moved to bottom of hypothesis
                    orientation = JSplitPane.VERTICAL_SPLIT;
                    coord = this.bottomHypothesisLimit;
                }
                move_conclusion = true;
            } else if ((this.rightHypothesisLimit < this.leftConclusionLimit)
                    && (this.bottomHypothesisLimit < this.topConclusionLimit)) {
                // The parts are separated on both axes, and the split is put across the wider gap.
                // With a horizontal gap of 30 and a vertical gap of 100, the split is vertical at
                // the hypothesis bottom.
                if ((this.leftConclusionLimit - this.rightHypothesisLimit) < (this.topConclusionLimit - this.bottomHypothesisLimit)) {
                    orientation = JSplitPane.VERTICAL_SPLIT;
                    coord = this.bottomHypothesisLimit;
                } else {
                    orientation = JSplitPane.HORIZONTAL_SPLIT;
                    coord = this.rightHypothesisLimit;
                }
            } else if (this.rightHypothesisLimit < this.leftConclusionLimit) {
                orientation = JSplitPane.HORIZONTAL_SPLIT;
                coord = this.rightHypothesisLimit;
            } else if (this.bottomHypothesisLimit < this.topConclusionLimit) {
                orientation = JSplitPane.VERTICAL_SPLIT;
                coord = this.bottomHypothesisLimit;
            }
            // The split moves by half the distance between the limits, but not closer than 20
            // before the conclusion edge. With right 200 and left 300, 250 is raised to 280. In
            // the overlap example, 300 becomes 325.
            if (orientation == JSplitPane.HORIZONTAL_SPLIT) {
                coord += Math.abs(this.rightHypothesisLimit
                        - this.leftConclusionLimit) / 2;
                if (coord < (this.leftConclusionLimit - 20)) {
                    coord = this.leftConclusionLimit - 20;
                }
            } else {
                coord += Math.abs(this.bottomHypothesisLimit
                        - this.topConclusionLimit) / 2;
                if (coord < (this.topConclusionLimit - 20)) {
                    coord = this.topConclusionLimit - 20;
                }
            }
        } else {
            // Reached for example when all four limits are still -1; setSplitOn then gets a
            // horizontal split with coordinate -1.
            coord = -1;
            orientation = JSplitPane.HORIZONTAL_SPLIT;
        }

        this.jgraph.setSplitOn(orientation, coord);

        // Only the overlap branch sets this. The conclusion is moved so that its left or top limit
        // lands 10 past the split.
        if (move_conclusion) {
            final ArrayList<DisplayedVertex> conclusion_vertices = new ArrayList<>();
            for (final DefaultGraphCell cell : cells) {
                if (cell instanceof TallatecGraphCell) {
                    final DisplayedVertex dv = ((TallatecGraphCell) cell)
                            .getDisplayedVertex();
                    if (dv.isConclusion()) {
                        conclusion_vertices.add(dv);
                    }
                }
            }

            // In the overlap example, split 325 and left limit 250 shift every conclusion vertex
            // right by 85.
            if (orientation == JSplitPane.HORIZONTAL_SPLIT) {
                this.move(conclusion_vertices,
                        coord - this.leftConclusionLimit + 10, 0);
            } else {
                this.move(conclusion_vertices, 0, coord
                        - this.topConclusionLimit + 10);
            }
        }
    }

    /**
     * Recursive: the top-level call passes a null parentCell, and each nested graph is displayed
     * with its own cell as parent. Cells, attributes, connections, parent entries and the four
     * limit fields accumulate across all levels.
     */
    @Override
    protected void displayGraph(final CGraph graph,
            final TallatecGraphCell parentCell,
            final Map<String, ConceptVertex> edited_frontier_concepts,
            final List cells, final AttributeMap nestedAttr,
            final ConnectionSet cnxSet, final ParentMap parentMap) {
        // Maps ids to cells for this graph level only, so each edge below is resolved against
        // concepts and relations of the same graph.
        final Hashtable<String, TallatecGraphCell> newCells = new Hashtable<>();

        // First create all cells and update datas.
        for (final Concept concept : graph.getConcepts()) {
            final ConceptVertex cv = new ConceptVertex(concept);
            final TallatecGraphCell cvertex = new TallatecGraphCell(cv);
            newCells.put(concept.getId(), cvertex);
            // Each vertex cell gets one port, which getPortForCell later returns to connect edges.
            cvertex.add(new DefaultPort());
            // If no position is known, set it to 0
            if ((cv.getPosition() == null) || (cv.getX() < 0)
                    || (cv.getY() < 0)) {
                // Missing or negative positions become (0, 0), which keeps -1 free to mean an
                // unset limit.
                cv.setPosition(0, 0);
            }
            // Determine the top and left limits for conclusion, right and bottom
            // limits for hypothesis, and the position of the concept.
            if (cv.isConclusion()) {
                // Limits use the element's top-left position, not its size. Hypothesis concepts at
                // (10, 20) and (200, 50) give right 200 and bottom 50.
                if ((this.topConclusionLimit < 0)
                        || (this.topConclusionLimit > cv.getY())) {
                    this.topConclusionLimit = cv.getY();
                }
                if ((this.leftConclusionLimit < 0)
                        || (this.leftConclusionLimit > cv.getX())) {
                    this.leftConclusionLimit = cv.getX();
                }
            } else {
                if ((this.bottomHypothesisLimit < 0)
                        || (this.bottomHypothesisLimit < cv.getY())) {
                    this.bottomHypothesisLimit = cv.getY();
                }
                if ((this.rightHypothesisLimit < 0)
                        || (this.rightHypothesisLimit < cv.getX())) {
                    this.rightHypothesisLimit = cv.getX();
                }
            }
            // Only concepts the rule couples are recorded as frontier concepts. The graph is cast
            // to Rule at every recursion level.
            if (cv.isConclusion()) {
                // If the frontier is conclusion, check if the couple hypothesis
                // frontier exists.
                if (((Rule) graph).getHypothesisOf(cv.getId()) != null) {
                    edited_frontier_concepts.put(cv.getId(), cv);
                }
            } else {
                // If the frontier is hypothesis, check if the couple conclusion
                // frontier exists.
                if (((Rule) graph).getConclusionOf(cv.getId()) != null) {
                    edited_frontier_concepts.put(cv.getId(), cv);
                }
            }

            final Iterator<CGraph> ing = concept.iteratorNestedGraphs();
            // Checked before the loop consumes the iterator, so it records whether the concept
            // holds any nested graph.
            final boolean isContainer = ing.hasNext();
            while (ing.hasNext()) {
                final CGraph ng = ing.next();
                final NestedGraphVertex ngv = new NestedGraphVertex(ng);
                final TallatecGraphCell ngvertex = new TallatecGraphCell(ngv);
                this.updated(ngv);
                ngvertex.add(new DefaultPort());
                cells.add(ngvertex);
                final Map map = ngv.createCellAttributes(this.project,
                        ngvertex);
                // Each nested graph cell starts at its concept's position, before the recursion
                // adds its own contents.
                this.setVertexPosition(map, cv.getX(), cv.getY());
                nestedAttr.put(ngvertex, map);

                // Parent edge must be set on field to know the parent vertex in
                // jgraph
                parentMap.addEntry(ngvertex, cvertex);

                // Recursively add nodes
                this.displayGraph(ng, ngvertex, edited_frontier_concepts,
                        cells, nestedAttr, cnxSet, parentMap);
            }

            this.updated(cv);
            if (isContainer) {
                // The container flag is set only after all nested graphs are built.
                cv.setContainer(true);
            }

            cells.add(cvertex);
            final Map map = cv.createCellAttributes(this.project, cvertex);
            this.setVertexPosition(map, cv.getX(), cv.getY());
            nestedAttr.put(cvertex, map);

            // Parent edge must be set on field to know the parent vertex in
            // jgraph
            parentMap.addEntry(cvertex, parentCell);
        }

        // Then create relations and other type of object.
        for (final Relation relation : graph.getRelations()) {
            final RelationVertex rv = new RelationVertex(relation);
            System.out.println("rule nature=" + graph.getNature());
            final TallatecGraphCell rvertex = new TallatecGraphCell(rv);
            newCells.put(relation.getId(), rvertex);
            rvertex.add(new DefaultPort());
            // As for concepts, a missing or negative position becomes (0, 0) before it is used in
            // the limits.
            if ((rv.getPosition() == null) || (rv.getX() < 0)
                    || (rv.getY() < 0)) {
                rv.setPosition(0, 0);
            }

            // Determine the top and left limits for conclusion, right and bottom
            // limits for hypothesis, and the position of the relation.
            if (rv.isConclusion()) {
                if ((this.topConclusionLimit < 0)
                        || (this.topConclusionLimit > rv.getY())) {
                    this.topConclusionLimit = rv.getY();
                }
                if ((this.leftConclusionLimit < 0)
                        || (this.leftConclusionLimit > rv.getX())) {
                    this.leftConclusionLimit = rv.getX();
                }
            } else {
                if ((this.bottomHypothesisLimit < 0)
                        || (this.bottomHypothesisLimit < rv.getY())) {
                    this.bottomHypothesisLimit = rv.getY();
                }
                if ((this.rightHypothesisLimit < 0)
                        || (this.rightHypothesisLimit < rv.getX())) {
                    this.rightHypothesisLimit = rv.getX();
                }
            }

            this.updated(rv);

            cells.add(rvertex);
            final Map map = rv.createCellAttributes(this.project, rvertex);
            this.setVertexPosition(map, rv.getX(), rv.getY());
            nestedAttr.put(rvertex, map);

            // Parent edge must be set on field to know the parent vertex in
            // jgraph
            parentMap.addEntry(rvertex, parentCell);
        }

        // Finally build the connection cells.
        final Iterator<CREdge> i = graph.iteratorEdge();
        // Both ends are looked up in newCells, so an edge can connect only cells built at this
        // level.
        while (i.hasNext()) {
            final CREdge cnx = i.next();
            final TallatecGraphCell cell1 = newCells.get(cnx.getSource());
            final TallatecGraphCell cell2 = newCells.get(cnx.getTarget());
            final Port port1 = this.jgraph.getPortForCell(cell1);
            final Port port2 = this.jgraph.getPortForCell(cell2);
            // The displayed edge keeps the edge's order number from the model.
            final DisplayedCREdge de = new DisplayedCREdge(
                    cell1.getDisplayedVertex(), cell2.getDisplayedVertex(),
                    cnx.getNumOrder());
            final TallatecEdgeGraphCell edgeCell = new TallatecEdgeGraphCell(de);
            final Map map = de.createEdgeCellAttributes(this.project, edgeCell);
            GraphConstants.setResize(map, true);
            nestedAttr.put(edgeCell, map);
            cells.add(edgeCell);
            // Connects the edge cell to the single ports added to its source and target cells.
            cnxSet.connect(edgeCell, port1, port2);

            // Parent edge must be set on field to know the parent vertex in
            // jgraph
            parentMap.addEntry(edgeCell, parentCell);
        }
    }
}
