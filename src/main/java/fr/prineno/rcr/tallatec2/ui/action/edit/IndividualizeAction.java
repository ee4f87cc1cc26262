package fr.prineno.rcr.tallatec2.ui.action.edit;

import fr.prineno.rcr.tallatec2.ui.action.EditorAction;
import fr.prineno.rcr.tallatec2.ui.dialog.SelectIndividualDialog;
import fr.prineno.rcr.tallatec2.ui.edition.JGraphEdition;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.ConceptVertex;
import fr.prineno.rcr.tallatec2.ui.project.ITallatecProject;
import fr.prineno.rcr.tallatec2.ui.util.TallatecUtils;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

/**
 * Show a dialog for selecting individual to instantiate a concept.
 */
public class IndividualizeAction extends EditorAction {

	// Constants for actions
	private static final String ACTION_COMMAND_KEY_INDIVIDUALIZE = "individualize";
	private static final String NAME_INDIVIDUALIZE = "Select individual...";
	private static final String SHORT_DESCRIPTION_INDIVIDUALIZE = "Select individual to attach to current concept";
	private static final String LONG_DESCRIPTION_INDIVIDUALIZE = "Select individual in a list filtered according to the privileged type";
	private static final int MNEMONIC_KEY_INDIVIDUALIZE = KeyEvent.VK_I;

	private ConceptVertex conceptVertex = null;
	private Point pt = null;

	/**
	 * Constructs the action selecting the individual of the given concept vertex.
	 *
	 * @param pEnv
	 * @param conceptVertex
	 */
	public IndividualizeAction(ITallatecProject pEnv, ConceptVertex conceptVertex) {
		// A null point makes the dialog appear centered.
		this(pEnv, conceptVertex, null);
	}

	/**
	 * Constructs the action selecting the individual of the given concept vertex.
	 *
	 * @param pEnv
	 * @param conceptVertex
	 * @param pt            location of the dialog, centered if null
	 */
	public IndividualizeAction(ITallatecProject pEnv, ConceptVertex conceptVertex, Point pt) {
		super(pEnv);
		this.conceptVertex = conceptVertex;
		this.pt = pt;

		putValue(NAME, NAME_INDIVIDUALIZE);
		putValue(SHORT_DESCRIPTION, SHORT_DESCRIPTION_INDIVIDUALIZE);
		putValue(LONG_DESCRIPTION, LONG_DESCRIPTION_INDIVIDUALIZE);
		putValue(MNEMONIC_KEY, new Integer(MNEMONIC_KEY_INDIVIDUALIZE));
		putValue(ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_INDIVIDUALIZE);
	}

	@Override
	public void updateState() {
		JGraphEdition edition = this.getEdition();
		// The same two conditions are checked again in actionPerformed, so the action does nothing
		// if triggered while they fail.
		setEnabled(edition != null && conceptVertex != null);
	}

	@Override
	public void actionPerformed(ActionEvent e) {

		JGraphEdition edition = getEdition();

		if (edition != null && conceptVertex != null) {
			String marker = null;
			// The dialog lists individuals for the concept's type and receives a null marker.
			SelectIndividualDialog dialog = new SelectIndividualDialog(pEnv, conceptVertex.getConcept().getType(),
					marker);
			if (pt == null) {
				TallatecUtils.centerDialog(dialog);
			} else {
				dialog.setLocation(pt);
			}
			dialog.setVisible(true);
			// The individual is replaced only when the dialog is confirmed; otherwise the concept
			// keeps its current individual.
			if (dialog.isOk()) {
				String smarker = dialog.getIndividual();
				conceptVertex.getConcept().setIndividual(smarker);
			}
			// The vertex is refreshed whether or not the dialog was confirmed.
			edition.refresh(conceptVertex);
		}
	}
}
