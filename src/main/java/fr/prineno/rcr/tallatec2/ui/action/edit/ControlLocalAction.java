/*
 * Action that checks the conceptual graph of one edition and every graph nested in it, reporting
 * through the project's message list. It clears the old messages, saves the edition into its
 * model, runs pEnv.control on each graph from iteratorDeepFirstGraphs, and shows the errors view
 * on every path past the first guard. A success message is added only when every graph passes.
 */
package fr.prineno.rcr.tallatec2.ui.action.edit;

import fr.prineno.rcr.tallatec2.kernel.model.CGraph;
import fr.prineno.rcr.tallatec2.ui.action.EditorAction;
import fr.prineno.rcr.tallatec2.ui.edition.CGraphEdition;
import fr.prineno.rcr.tallatec2.ui.edition.JGraphEdition;
import fr.prineno.rcr.tallatec2.ui.project.ITallatecProject;
import fr.prineno.rcr.tallatec2.ui.util.IconFactory;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Iterator;

import javax.swing.ImageIcon;

/**
 * Controls the graph of one edition, with its nested graphs; the messages go to the errors view.
 */
public class ControlLocalAction extends EditorAction {

	protected static final ImageIcon controlIcon = IconFactory.getImageIcon("valid.gif");

	private static final String ACTION_COMMAND_KEY_CONTROL_LOCAL_GRAPH = "control-local-graph-command";
	private static final String NAME_CONTROL_LOCAL_GRAPH = "Control";
	private static final String SHORT_DESCRIPTION_CONTROL_LOCAL_GRAPH = "Control current graph";
	private static final String LONG_DESCRIPTION_CONTROL_LOCAL_GRAPH = "Control the graph of this editor. See error list panel for details.";
	private static final int MNEMONIC_KEY_CONTROL_LOCAL_GRAPH = KeyEvent.VK_C;

	public ControlLocalAction(ITallatecProject pEnv, CGraphEdition edition) {
		super(pEnv, edition);
		putValue(NAME, NAME_CONTROL_LOCAL_GRAPH);
		putValue(SMALL_ICON, controlIcon);
		putValue(SHORT_DESCRIPTION, SHORT_DESCRIPTION_CONTROL_LOCAL_GRAPH);
		putValue(LONG_DESCRIPTION, LONG_DESCRIPTION_CONTROL_LOCAL_GRAPH);
		putValue(MNEMONIC_KEY, new Integer(MNEMONIC_KEY_CONTROL_LOCAL_GRAPH));
		putValue(ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_CONTROL_LOCAL_GRAPH);
	}

	@Override
	public void updateState() {
		setEnabled(pEnv.getVocabulary() != null && getEdition() != null);
	}

	/**
	 * The edition is written into its graph first, so that the control sees what is drawn.
	 */
	@Override
	public void actionPerformed(ActionEvent event) {
		JGraphEdition edition = getEdition();
		// When the edited object is not a CGraph, the method returns before touching the messages.
		if (edition == null || !(edition.getEditedObject() instanceof CGraph)) {
			return;
		}
		// Messages are cleared before saving, so when the save fails its message is the only one
		// shown.
		pEnv.clearMessages();
		try {
			edition.save();
		} catch (Exception ex) {
			// A save failure is reported at level 0 with no source object, and the control is
			// skipped; the meaning of the levels belongs to addMessage.
			pEnv.addMessage(0, ex.getMessage(), null);
			pEnv.showErrors();
			return;
		}
		// Using &= instead of && keeps every graph controlled even after one fails, so all their
		// messages are collected; for example, results true, false, true give false after three
		// controls.
		boolean correct = true;
		for (Iterator<CGraph> it = ((CGraph) edition.getEditedObject()).iteratorDeepFirstGraphs(); it.hasNext();) {
			correct &= pEnv.control(it.next());
		}
		if (correct) {
			// This level 2 message is added only when no graph failed.
			pEnv.addMessage(2, "Graph is correct", null);
		}
		pEnv.showErrors();
	}
}
