/*
 * Action bound to one conceptual graph edition that empties the graph on demand and then notifies
 * the edition of the change. It is enabled whenever getEdition() yields an edition, and it needs
 * no selection.
 */
package fr.prineno.rcr.tallatec2.ui.action.edit;

import fr.prineno.rcr.tallatec2.ui.action.EditorAction;
import fr.prineno.rcr.tallatec2.ui.edition.CGraphEdition;
import fr.prineno.rcr.tallatec2.ui.edition.JGraphEdition;
import fr.prineno.rcr.tallatec2.ui.project.ITallatecProject;
import fr.prineno.rcr.tallatec2.ui.util.IconFactory;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.ImageIcon;

/**
 * Removes every vertex and edge of a graph edition.
 */
public class ClearGraphAction extends EditorAction {

	/**
	 * Shared icon, loaded once when the class is initialized.
	 */
	protected static final ImageIcon clearIcon = IconFactory.getImageIcon("delete2.gif");

	private static final String ACTION_COMMAND_KEY_GRAPH_CLEAR = "graph-clear-command";
	private static final String NAME_GRAPH_CLEAR = "Clear";
	private static final String SHORT_DESCRIPTION_GRAPH_CLEAR = "Clear graph";
	private static final String LONG_DESCRIPTION_GRAPH_CLEAR = "Remove all the vertices and edges of the graph.";
	private static final int MNEMONIC_KEY_GRAPH_CLEAR = KeyEvent.VK_L;

	/**
	 * The edition given here goes to the EditorAction constructor, and the other methods reach it
	 * only through getEdition().
	 */
	public ClearGraphAction(ITallatecProject pEnv, CGraphEdition attached_ed) {
		super(pEnv, attached_ed);
		putValue(NAME, NAME_GRAPH_CLEAR);
		putValue(SMALL_ICON, clearIcon);
		putValue(SHORT_DESCRIPTION, SHORT_DESCRIPTION_GRAPH_CLEAR);
		putValue(LONG_DESCRIPTION, LONG_DESCRIPTION_GRAPH_CLEAR);
		putValue(MNEMONIC_KEY, new Integer(MNEMONIC_KEY_GRAPH_CLEAR));
		putValue(ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_GRAPH_CLEAR);
	}

	@Override
	public void updateState() {
		setEnabled(getEdition() != null);
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		JGraphEdition edition = getEdition();
		if (edition == null) {
			return;
		}
		// The graph is cleared first, then graphChanged(false) lets the edition react to the empty
		// graph; what the false flag selects is decided by JGraphEdition.
		edition.clear();
		edition.graphChanged(false);
	}
}
