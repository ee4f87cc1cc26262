/*
 * Inserts a copy of a stored pattern graph into the edited graph, inside the given nesting vertex,
 * at a fixed point. actionPerformed clones the pattern, wraps each concept and relation in a
 * vertex, shifts those vertices with adjustCoordinates so their top-left corner lands on pt, and
 * inserts them. It then rebuilds the pattern's edges between the new vertices and inserts the
 * edges into the same nesting.
 */
package fr.prineno.rcr.tallatec2.ui.action.edit;

import fr.prineno.rcr.tallatec2.kernel.model.CGraph;
import fr.prineno.rcr.tallatec2.kernel.model.CREdge;
import fr.prineno.rcr.tallatec2.kernel.model.Concept;
import fr.prineno.rcr.tallatec2.kernel.model.Relation;
import fr.prineno.rcr.tallatec2.ui.action.EditorAction;
import fr.prineno.rcr.tallatec2.ui.edition.JGraphEdition;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.ConceptVertex;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.DisplayedCREdge;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.DisplayedEdge;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.DisplayedVertex;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.NestedGraphVertex;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.RelationVertex;
import fr.prineno.rcr.tallatec2.ui.project.ITallatecProject;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Action to insert pattern graph as nested graph in the current edited graph.
 */
public class InsertPatternAction extends EditorAction {

	// Constants for actions
	private static final String ACTION_COMMAND_KEY_PATTERN = "insert-pattern-command";
	private static final String NAME_PATTERN = null;
	private static final String SHORT_DESCRIPTION_PATTERN = null;
	private static final String LONG_DESCRIPTION_PATTERN = null;
	private static final int MNEMONIC_KEY_PATTERN = KeyEvent.VK_F1;

	private NestedGraphVertex nesting = null;

	private CGraph pattern = null;

	private CGraph graph = null;

	private Point pt = null;

	/**
	 * Constructs a new insertion action for graph edited in 'ed'.
	 *
	 * @param pEnv
	 * @param graph
	 * @param nesting
	 * @param pattern
	 * @param ed
	 * @param pt
	 */
	public InsertPatternAction(ITallatecProject pEnv, CGraph graph, NestedGraphVertex nesting, CGraph pattern,
			JGraphEdition ed, Point pt) {
		super(pEnv, ed);
		putValue(NAME, pattern.getName());
		putValue(SHORT_DESCRIPTION, "Insert pattern \"" + pattern.getName() + "\"");
		putValue(LONG_DESCRIPTION, SHORT_DESCRIPTION_PATTERN);
		putValue(MNEMONIC_KEY, new Integer(MNEMONIC_KEY_PATTERN));
		putValue(ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_PATTERN);

		this.pattern = pattern;
		this.nesting = nesting;
		this.graph = graph;
		this.pt = pt;
	}

	@Override
	public void updateState() {
		// nothing to do here
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		CGraph clonePattern = (CGraph) pattern.clone();

		// Process concepts
		HashMap<String, DisplayedVertex> vertices_to_add = new HashMap<String, DisplayedVertex>();
		for (Concept concept : clonePattern.getConcepts()) {
			ConceptVertex cv = new ConceptVertex(concept);
			getEdition().updated(cv);
			// Vertices are keyed by their id, which is the key the edge loop looks up with each
			// edge's source and target ids.
			vertices_to_add.put(cv.getId(), cv);
		}

		// Process relations
		for (Relation relation : clonePattern.getRelations()) {
			RelationVertex rv = new RelationVertex(relation);
			getEdition().updated(rv);
			vertices_to_add.put(rv.getId(), rv);
		}

		// change coordinates
		ArrayList<DisplayedVertex> newVertices = new ArrayList<DisplayedVertex>(vertices_to_add.values());
		// Positions are adjusted before the vertices reach the edition, and vertices are inserted
		// before edges so that every edge joins vertices already in the edition.
		adjustCoordinates(newVertices);
		getEdition().insertVertices(newVertices, nesting);
		ArrayList<DisplayedEdge> de2add = new ArrayList<DisplayedEdge>();
		// process edges
		for (CREdge edge : clonePattern.getEdges()) {
			// Each edge is rebuilt between the new vertices and keeps the pattern edge's order
			// number.
			de2add.add(new DisplayedCREdge(vertices_to_add.get(edge.getSource()), vertices_to_add.get(edge.getTarget()),
					edge.getNumOrder()));
		}
		getEdition().insertEdges(de2add, nesting);
	}

	/**
	 * Moves the graph toward the actual position of insertion.
	 *
	 * @param v
	 */
	protected void adjustCoordinates(ArrayList<DisplayedVertex> v) {
		// -1 means no minimum has been found yet, so the first vertex always sets both minima; an
		// empty list leaves both loops doing nothing.
		int min_x = -1;
		int min_y = -1;
		for (DisplayedVertex cog : v) {
			if (min_x == -1 || cog.getX() < min_x)
				min_x = cog.getX();
			if (min_y == -1 || cog.getY() < min_y)
				min_y = cog.getY();
		}

		// Subtracting the minima moves the group's top-left corner to the origin and adding pt
		// moves it to the insertion point, keeping relative positions. For example, vertices at
		// (40,70) and (100,50) with pt (200,300) give minima 40 and 50 and end at (200,320) and
		// (260,300). pt is dereferenced here, so the action needs a non-null point.
		for (DisplayedVertex cog : v) {
			int x = cog.getX();
			int y = cog.getY();
			x -= min_x;
			y -= min_y;
			x += pt.x;
			y += pt.y;
			cog.setPosition(x, y);
		}
	}

}
