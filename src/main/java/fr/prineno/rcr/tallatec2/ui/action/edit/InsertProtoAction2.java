package fr.prineno.rcr.tallatec2.ui.action.edit;

import fr.prineno.rcr.tallatec2.kernel.model.CGraph;
import fr.prineno.rcr.tallatec2.kernel.model.CREdge;
import fr.prineno.rcr.tallatec2.kernel.model.Concept;
import fr.prineno.rcr.tallatec2.kernel.model.Relation;
import fr.prineno.rcr.tallatec2.ui.action.EditorAction;
import fr.prineno.rcr.tallatec2.ui.arrangement.SpringLayout;
import fr.prineno.rcr.tallatec2.ui.arrangement.SpringLayoutManager;
import fr.prineno.rcr.tallatec2.ui.edition.JGraphEdition;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.ConceptVertex;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.DisplayedCREdge;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.DisplayedEdge;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.DisplayedVertex;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.NestedGraphVertex;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.RelationVertex;
import fr.prineno.rcr.tallatec2.ui.project.ITallatecProject;

import java.awt.event.ActionEvent;
import java.awt.geom.Rectangle2D;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Action for inserting a proto-graph into the current graph.
 */
public class InsertProtoAction2 extends EditorAction {

	// Constants for actions
	private static final String ACTION_COMMAND_KEY_PROTO = "insert-proto-command";
	private static final String NAME_PROTO = null;
	private static final String SHORT_DESCRIPTION_PROTO = null;
	private static final String LONG_DESCRIPTION_PROTO = null;
	private static final int MNEMONIC_KEY_PROTO = KeyEvent.VK_F1;

	private CGraph proto = null;

	private DisplayedVertex cible = null;

	private CGraph graph = null;

	private NestedGraphVertex nested_graph = null;

	private CGraph editedGraph = null;

	/**
	 * Constructs a new insertion action for graph edited in 'ed'.
	 *
	 * @param pEnv
	 * @param graph
	 * @param cible
	 * @param proto
	 * @param nested_graph
	 * @param edition
	 */
	public InsertProtoAction2(ITallatecProject pEnv, CGraph graph, DisplayedVertex cible, CGraph proto,
			NestedGraphVertex nested_graph, JGraphEdition edition) {

		// The edition is given to the superclass; the graphs and vertices are kept in fields for
		// the insertion.
		super(pEnv, edition);

		// The proto graph's name labels the action and its tooltip, so proto must be non-null.
		String protoLabel = proto.getName();
		putValue(NAME, protoLabel);

		putValue(SHORT_DESCRIPTION, "Insert prototypic graph \"" + protoLabel + "\"");
		putValue(LONG_DESCRIPTION, SHORT_DESCRIPTION_PROTO);
		putValue(MNEMONIC_KEY, new Integer(MNEMONIC_KEY_PROTO));
		putValue(ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_PROTO);

		this.proto = proto;
		this.cible = cible;
		this.graph = graph;
		this.nested_graph = nested_graph;
	}

	@Override
	public void updateState() {
		// nothing to do here
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		insertProtoGraph();
		// The graph set is marked dirty after every run, whatever the insertion did.
		pEnv.dirtyGraphSet();
	}

	/**
	 * Inserts a copy of the prototypic graph next to the target vertex: the target stands for the
	 * vertex the graph points to, the other vertices get new ids from the edition's factories. A
	 * spring layout then spreads the inserted vertices for two seconds.
	 */
	public void insertProtoGraph() {
		JGraphEdition edition = getEdition();
		if (edition == null || cible == null)
			return;
		boolean isConceptProto = cible instanceof ConceptVertex;
		CGraph cloneProto = (CGraph) proto.clone();
		String pointerId = cloneProto.getPointer();
		Rectangle2D rect = edition.getVertexPosition(cible);
		int x = rect == null ? 10 : (int) rect.getCenterX();
		int y = rect == null ? 10 : (int) rect.getCenterY();

		// the copy of each vertex of the prototype, the target standing for the pointed one
		HashMap<String, DisplayedVertex> copies = new HashMap<String, DisplayedVertex>();
		copies.put(pointerId, cible);
		ArrayList<DisplayedVertex> addedVertices = new ArrayList<DisplayedVertex>();
		ArrayList<DisplayedVertex> vertices = new ArrayList<DisplayedVertex>();
		for (Concept concept : cloneProto.getConcepts())
			if (!isConceptProto || !concept.getId().equals(pointerId))
				vertices.add(new ConceptVertex(concept));
		for (Relation relation : cloneProto.getRelations())
			if (isConceptProto || !relation.getId().equals(pointerId))
				vertices.add(new RelationVertex(relation));
		for (DisplayedVertex vertex : vertices) {
			DisplayedVertex copy = edition.drop(vertex);
			if (copy == null)
				continue;
			copy.setPosition(x, y);
			copies.put(vertex.getId(), copy);
			addedVertices.add(copy);
		}
		edition.insertVertices(addedVertices, nested_graph);

		ArrayList<DisplayedEdge> newEdges = new ArrayList<DisplayedEdge>();
		for (CREdge edge : cloneProto.getEdges()) {
			DisplayedVertex source = copies.get(edge.getSource());
			DisplayedVertex target = copies.get(edge.getTarget());
			if (source != null && target != null)
				newEdges.add(new DisplayedCREdge(source, target, edge.getNumOrder()));
		}
		edition.insertEdges(newEdges, nested_graph);

		final SpringLayoutManager slm = new SpringLayoutManager(new SpringLayout(edition.getComponent(), addedVertices));
		Thread t = new Thread(new Runnable() {
			public void run() {
				try {
					slm.start();
					Thread.sleep(2000);
					slm.stop();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		t.start();
	}

}
