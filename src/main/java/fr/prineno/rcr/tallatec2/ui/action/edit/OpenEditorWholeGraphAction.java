/*
 * Opens a graphical editor on the full content of a graph after checking its vertex count against
 * two limits from the preferences. If an edition of the graph is already open, it is only
 * selected. Above the forbid limit an error dialog ends the action, and above the warn limit the
 * user must confirm. Otherwise the graph is edited and its edition is selected.
 */
package fr.prineno.rcr.tallatec2.ui.action.edit;

import fr.prineno.rcr.tallatec2.kernel.model.CGraph;
import fr.prineno.rcr.tallatec.kernel.action.TallatecAction;
import fr.prineno.rcr.tallatec2.ui.edition.JGraphEdition;
import fr.prineno.rcr.tallatec2.ui.project.ITallatecProject;
import fr.prineno.rcr.tallatec2.ui.util.IconFactory;
import fr.prineno.rcr.tallatec2.ui.util.Preferences;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.JOptionPane;

/**
 * Action to open an editor on the complete content of a CGraph. If the graph is
 * too big, a dialog will be shown to stop the edition.
 */
public class OpenEditorWholeGraphAction extends TallatecAction {

	private CGraph graph;
	private ITallatecProject pEnv;

	// Constants for actions
	private static final String ACTION_COMMAND_KEY_OPEN_EDITOR = "open-editor-whole-command";
	private static final String NAME_OPEN_EDITOR = "Edit whole graph";
	private static final String SHORT_DESCRIPTION_OPEN_EDITOR = "Edit whole graph";
	private static final String LONG_DESCRIPTION_OPEN_EDITOR = "Open whole graph in graphical editor";
	private static final int MNEMONIC_KEY_OPEN_EDITOR = KeyEvent.VK_N;

	/**
	 * Constructs the action to open an editor for 'graph'.
	 *
	 * @param pEnv
	 * @param graph
	 */
	public OpenEditorWholeGraphAction(ITallatecProject pEnv, CGraph graph) {
		this.graph = graph;
		this.pEnv = pEnv;
		putValue(NAME, NAME_OPEN_EDITOR);
		putValue(SMALL_ICON, IconFactory.getImageIcon("edit_whole.gif"));
		putValue(SHORT_DESCRIPTION, SHORT_DESCRIPTION_OPEN_EDITOR);
		putValue(LONG_DESCRIPTION, LONG_DESCRIPTION_OPEN_EDITOR);
		putValue(MNEMONIC_KEY, new Integer(MNEMONIC_KEY_OPEN_EDITOR));
		putValue(ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_OPEN_EDITOR);
	}

	@Override
	public void updateState() {
		// nothing to do here
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		// A true result means an edition of this graph was found and selected, so no second
		// edition is opened.
		if (pEnv.selectGraphEdition(graph)) {
			return;
		}
		int vcount = graph.getVertexCount();
		// The forbid limit is tested before the warn limit, so a count above both ends with the
		// error and never asks. Both tests are strict, so a count equal to a limit passes it. For
		// example, with limits of 5000 and 1000, 6000 vertices are refused, 2000 prompt a question
		// and 800 open directly.
		if (vcount > Preferences.getForbidWholeGraphEditionLimit()) {
			JOptionPane.showMessageDialog(pEnv.getFrame(),
					"Graph contains too much vertices. It can't be edited entirely.\n Use reduced edition instead. Forbid limit can be changed in preferences.",
					"Whole graph edition is forbidden", JOptionPane.ERROR_MESSAGE);
			return;
		}
		if (vcount > Preferences.getWarnWholeGraphEditionLimit()) {
			// Only YES continues. NO, CANCEL and closing the dialog all fall to default and return
			// without editing.
			switch (JOptionPane.showConfirmDialog(pEnv.getFrame(), "Graph contains " + vcount
					+ " vertices. Whole edition of the graph could take a long time.\n" + "Do you want to continue ?",
					"Big graph edition ", JOptionPane.YES_NO_CANCEL_OPTION)) {
			case JOptionPane.YES_OPTION:
				break;
			default:
				return;
			}
		}
		// When editGraph returns null, nothing is selected.
		JGraphEdition edition = pEnv.editGraph(graph, true);
		if (edition != null)
			pEnv.selectGraphEdition(graph);
	}
}
