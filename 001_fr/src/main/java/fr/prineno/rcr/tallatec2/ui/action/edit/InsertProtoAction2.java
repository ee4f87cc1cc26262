package fr.prineno.rcr.tallatec2.ui.action.edit;

import fr.prineno.rcr.tallatec2.kernel.model.CGraph;
import fr.prineno.rcr.tallatec2.ui.action.EditorAction;
import fr.prineno.rcr.tallatec2.ui.edition.JGraphEdition;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.DisplayedVertex;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.NestedGraphVertex;
import fr.prineno.rcr.tallatec2.ui.project.ITallatecProject;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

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

	public void insertProtoGraph() {
	}

}
