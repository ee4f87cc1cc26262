/*
 * Swing action that opens the signature dialog for the relation type of one vertex and then
 * redraws that vertex in the current edition. The vertex is fixed at construction. updateState
 * enables the action only when the vertex is non-null, and actionPerformed reads the vertex id
 * without a null check of its own.
 */
package fr.prineno.rcr.tallatec2.ui.action.edit;

import fr.prineno.rcr.tallatec2.ui.action.EditorAction;
import fr.prineno.rcr.tallatec2.ui.dialog.RTSignatureDialog;
import fr.prineno.rcr.tallatec2.ui.edition.JGraphEdition;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.RelationTypeVertex;
import fr.prineno.rcr.tallatec2.ui.project.ITallatecProject;
import fr.prineno.rcr.tallatec2.ui.util.TallatecUtils;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

/**
 * Opens the signature dialog of a relation type, then redraws its vertex.
 */
public class ChangeSignatureAction extends EditorAction {

	private static final String ACTION_COMMAND_KEY_CHANGE_SIGNATURE = "edit-signature";
	private static final String NAME_CHANGE_SIGNATURE = "Edit signature...";
	private static final String SHORT_DESCRIPTION_CHANGE_SIGNATURE = "Edit relation type signature";
	private static final String LONG_DESCRIPTION_CHANGE_SIGNATURE = "Edit dialog to change signature of selected relation type.";
	private static final int MNEMONIC_KEY_CHANGE_SIGNATURE = KeyEvent.VK_S;

	/**
	 * Relation type vertex whose signature is edited; a null value keeps the action disabled
	 * through updateState.
	 */
	protected RelationTypeVertex vertex;

	public ChangeSignatureAction(ITallatecProject pEnv, RelationTypeVertex vertex) {
		super(pEnv);
		this.vertex = vertex;
		putValue(NAME, NAME_CHANGE_SIGNATURE);
		putValue(SHORT_DESCRIPTION, SHORT_DESCRIPTION_CHANGE_SIGNATURE);
		putValue(LONG_DESCRIPTION, LONG_DESCRIPTION_CHANGE_SIGNATURE);
		putValue(MNEMONIC_KEY, new Integer(MNEMONIC_KEY_CHANGE_SIGNATURE));
		putValue(ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_CHANGE_SIGNATURE);
	}

	@Override
	public void updateState() {
		setEnabled(vertex != null);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The dialog receives the vertex id, not the vertex object itself.
		RTSignatureDialog dialog = new RTSignatureDialog(pEnv, vertex.getId());
		TallatecUtils.centerDialog(dialog);
		// The refresh follows setVisible(true), so it redraws the vertex with whatever the dialog
		// has applied by the time that call returns.
		dialog.setVisible(true);
		JGraphEdition edition = getEdition();
		// With no current edition the dialog still runs, but nothing is redrawn.
		if (edition != null) {
			edition.refresh(vertex);
		}
	}
}
