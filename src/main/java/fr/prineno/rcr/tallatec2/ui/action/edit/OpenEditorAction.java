package fr.prineno.rcr.tallatec2.ui.action.edit;

import fr.prineno.rcr.tallatec2.kernel.model.CGraph;
import fr.prineno.rcr.tallatec2.kernel.model.Concept;
import fr.prineno.rcr.tallatec2.ui.action.EditorAction;
import fr.prineno.rcr.tallatec2.ui.edition.CGraphEdition;
import fr.prineno.rcr.tallatec2.ui.project.ITallatecProject;
import fr.prineno.rcr.tallatec2.ui.util.IconFactory;
import fr.prineno.rcr.tallatec2.ui.util.Preferences;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Action for opening an edition of a graph.
 */
public class OpenEditorAction extends EditorAction {

	private CGraph graph;

	// Constants for actions
	private static final String ACTION_COMMAND_KEY_OPEN_EDITOR = "open-editor-command";
	private static final String NAME_OPEN_EDITOR = "Edit";
	private static final String SHORT_DESCRIPTION_OPEN_EDITOR = "Edit graph";
	private static final String LONG_DESCRIPTION_OPEN_EDITOR = "Open graph in graphical editor";
	private static final int MNEMONIC_KEY_OPEN_EDITOR = KeyEvent.VK_N;

	/**
	 * Constructs the action to open an editor for 'graph'.
	 *
	 * @param pEnv
	 * @param graph
	 */
	public OpenEditorAction(ITallatecProject pEnv, CGraph graph) {
		super(pEnv);
		this.graph = graph;
		this.pEnv = pEnv;
		putValue(NAME, NAME_OPEN_EDITOR);
		putValue(SMALL_ICON, IconFactory.getImageIcon("edit.gif"));
		putValue(SHORT_DESCRIPTION, SHORT_DESCRIPTION_OPEN_EDITOR);
		putValue(LONG_DESCRIPTION, LONG_DESCRIPTION_OPEN_EDITOR);
		putValue(MNEMONIC_KEY, new Integer(MNEMONIC_KEY_OPEN_EDITOR));
		putValue(ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_OPEN_EDITOR);
	}

	@Override
	public void updateState() {
		// nothing to do here
	}

	/**
	 * Opens the graph in an editor. A fact graph with more vertices than the
	 * preferred whole graph edition limit is edited within the fact graph set,
	 * starting from its first concept.
	 */
	@Override
	public void actionPerformed(ActionEvent evt) {
		// If an edition of this graph is already open, selecting it is enough and nothing new is
		// opened.
		if (pEnv.selectGraphEdition(graph)) {
			return;
		}

		// Only fact graphs strictly above the preferred limit open in the reduced edition within
		// the fact graph set. All other graphs, and fact graphs at the limit, open whole.
		if (graph.getVertexCount() > Preferences.getPreferredWholeGraphEditionLimit()
				&& graph.getNature().equals("fact")) {
			graph.iteratorConcept();
			// select the first concept found
			Set<String> selection = new HashSet<String>();
			Iterator<Concept> it = graph.iteratorConcept();
			Concept concept = null;
			// An empty graph gives an empty selection and no concept, so no scrolling happens.
			if (it.hasNext()) {
				concept = it.next();
				selection.add(concept.getId());
			}
			CGraphEdition edition = pEnv.editGraph(pEnv.getKnowledgeBase().getFactGraphSet(), graph, true, true,
					selection);
			if (concept != null) {
				// The reduced edition is scrolled so that its starting concept is visible.
				edition.scrollVertexToVisible(concept.getId());
			}

		} else {
			// edit the whole graph
			pEnv.editGraph(graph, true);
			// Selecting after editing brings the newly opened edition forward.
			pEnv.selectGraphEdition(graph);
		}
	}
}
