/*
 * Action that collapses the selected cells of the current edition's JGraph through its
 * GraphLayoutCache. It is enabled while an edition exists and has at least one selected object.
 */
package fr.prineno.rcr.tallatec2.ui.action.edit;

import fr.prineno.rcr.tallatec2.ui.action.EditorAction;
import fr.prineno.rcr.tallatec2.ui.edition.JGraphEdition;
import fr.prineno.rcr.tallatec2.ui.project.ITallatecProject;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import org.jgraph.JGraph;

/**
 * Hide the content of the selected nested graphs, through the layout cache of the graph.
 */
public class CollapseAction extends EditorAction {

	private static final String ACTION_COMMAND_KEY_COLLAPSE = "collapse-command";
	private static final String NAME_COLLAPSE = "Collapse";
	private static final String SHORT_DESCRIPTION_COLLAPSE = "Collapse nested graphs";
	private static final String LONG_DESCRIPTION_COLLAPSE = "Hide the content of the selected nested graphs.";
	private static final int MNEMONIC_KEY_COLLAPSE = KeyEvent.VK_O;

	public CollapseAction(ITallatecProject pEnv) {
		super(pEnv);
		putValue(NAME, NAME_COLLAPSE);
		putValue(SHORT_DESCRIPTION, SHORT_DESCRIPTION_COLLAPSE);
		putValue(LONG_DESCRIPTION, LONG_DESCRIPTION_COLLAPSE);
		putValue(MNEMONIC_KEY, new Integer(MNEMONIC_KEY_COLLAPSE));
		putValue(ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_COLLAPSE);
	}

	@Override
	public void updateState() {
		JGraphEdition edition = getEdition();
		setEnabled(edition != null && edition.getSelectionCount() > 0);
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		JGraphEdition edition = getEdition();
		if (edition == null) {
			return;
		}
		// The edition's component is cast to JGraph, so this action expects every edition it acts
		// on to be drawn by a JGraph; any other component type throws ClassCastException.
		JGraph graph = (JGraph) edition.getComponent();
		// The collapse works on JGraph's own selection cells, not on the edition's selection count
		// that updateState checked.
		graph.getGraphLayoutCache().collapse(graph.getSelectionCells());
	}
}
