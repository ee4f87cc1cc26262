/*
 * Action that cuts the selection of the current edition through Swing's shared TransferHandler cut
 * action and then enables pasting through PasteAction. Unlike copying, it needs the edition's
 * JGraph to be editable, and it checks this in both updateState and actionPerformed.
 */
package fr.prineno.rcr.tallatec2.ui.action.edit;

import fr.prineno.rcr.tallatec2.ui.action.EditorAction;
import fr.prineno.rcr.tallatec2.ui.action.PasteAction;
import fr.prineno.rcr.tallatec2.ui.edition.JGraphEdition;
import fr.prineno.rcr.tallatec2.ui.project.ITallatecProject;
import fr.prineno.rcr.tallatec2.ui.util.IconFactory;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.ImageIcon;
import javax.swing.TransferHandler;

import org.jgraph.JGraph;

/**
 * Removes the selected objects of the current edition and keeps them to be pasted.
 */
public class CutAction extends EditorAction {

	protected static final ImageIcon cutIcon = IconFactory.getImageIcon("cut.gif");

	private static final String ACTION_COMMAND_KEY_CUT = "cut-command";
	private static final String NAME_CUT = "Cut";
	private static final String SHORT_DESCRIPTION_CUT = "Cut";
	private static final String LONG_DESCRIPTION_CUT = "Remove the selected objects and keep them to be pasted elsewhere.";
	private static final int MNEMONIC_KEY_CUT = KeyEvent.VK_T;

	public CutAction(ITallatecProject pEnv) {
		super(pEnv);
		putValue(NAME, NAME_CUT);
		putValue(SMALL_ICON, cutIcon);
		putValue(SHORT_DESCRIPTION, SHORT_DESCRIPTION_CUT);
		putValue(LONG_DESCRIPTION, LONG_DESCRIPTION_CUT);
		putValue(MNEMONIC_KEY, new Integer(MNEMONIC_KEY_CUT));
		putValue(ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_CUT);
	}

	/** Cutting needs an editable graph with at least one selected object. */
	@Override
	public void updateState() {
		// The action is enabled only with an edition, an editable JGraph and at least one selected
		// object; the cast expects the component to be a JGraph.
		JGraphEdition edition = getEdition();
		setEnabled(edition != null && ((JGraph) edition.getComponent()).isEditable()
				&& edition.getSelectionCount() > 0);
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		JGraphEdition edition = getEdition();
		// Here only the edition and its editability are rechecked, not the selection count.
		if (edition == null || !((JGraph) edition.getComponent()).isEditable()) {
			return;
		}
		// The event source decides which component the shared cut action works on.
		TransferHandler.getCutAction().actionPerformed(
				new ActionEvent(edition.getComponent(), ActionEvent.ACTION_PERFORMED, "cut-command"));
		// The paste flag is set after every cut, whatever the transfer handler did.
		PasteAction.setPaste(true);
	}
}
