/*
 * Action that expands the selected cells of the current edition's JGraph through its
 * GraphLayoutCache, mirroring the collapse action. It is enabled while an edition exists and has
 * at least one selected object.
 */
package fr.prineno.rcr.tallatec2.ui.action.edit;

import fr.prineno.rcr.tallatec2.ui.action.EditorAction;
import fr.prineno.rcr.tallatec2.ui.edition.JGraphEdition;
import fr.prineno.rcr.tallatec2.ui.project.ITallatecProject;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import org.jgraph.JGraph;

/**
 * Show the content of the selected nested graphs, through the layout cache of the graph.
 */
public class ExpandAction extends EditorAction {

	private static final String ACTION_COMMAND_KEY_EXPAND = "expand-command";
	private static final String NAME_EXPAND = "Expand";
	private static final String SHORT_DESCRIPTION_EXPAND = "Expand nested graphs";
	private static final String LONG_DESCRIPTION_EXPAND = "Show the content of the selected nested graphs.";
	private static final int MNEMONIC_KEY_EXPAND = KeyEvent.VK_X;

	public ExpandAction(ITallatecProject pEnv) {
		super(pEnv);
		putValue(NAME, NAME_EXPAND);
		putValue(SHORT_DESCRIPTION, SHORT_DESCRIPTION_EXPAND);
		putValue(LONG_DESCRIPTION, LONG_DESCRIPTION_EXPAND);
		putValue(MNEMONIC_KEY, new Integer(MNEMONIC_KEY_EXPAND));
		putValue(ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_EXPAND);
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
		// The cast expects the edition's component to be a JGraph; any other component type throws
		// ClassCastException.
		JGraph graph = (JGraph) edition.getComponent();
		// The expansion works on JGraph's own selection cells, not on the edition's selection
		// count that updateState checked.
		graph.getGraphLayoutCache().expand(graph.getSelectionCells());
	}
}
