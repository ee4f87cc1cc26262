package fr.prineno.rcr.tallatec2.ui.action;

import fr.prineno.rcr.tallatec.kernel.action.TallatecAction;
import fr.prineno.rcr.tallatec2.ui.edition.Edition;
import fr.prineno.rcr.tallatec2.ui.edition.JGraphEdition;
import fr.prineno.rcr.tallatec2.ui.project.ITallatecProject;

/**
 * Base class of the actions that work on a graph edition: the edition attached at construction,
 * or else the edition that has the focus in the project.
 */
public abstract class EditorAction extends TallatecAction {

	protected ITallatecProject pEnv;

	/** the edition this action is bound to, or null to follow the focused one */
	private JGraphEdition attached_ed;

	public EditorAction(ITallatecProject pEnv) {
		this(pEnv, null);
	}

	public EditorAction(ITallatecProject pEnv, JGraphEdition attached_ed) {
		this.pEnv = pEnv;
		this.attached_ed = attached_ed;
	}

	/**
	 * @return the attached edition, else the focused graph edition of the project, else null
	 */
	public JGraphEdition getEdition() {
		if (attached_ed != null) {
			return attached_ed;
		}
		if (pEnv == null || pEnv.isClosed()) {
			return null;
		}
		Edition edition = pEnv.getCurrentEdition();
		return (edition instanceof JGraphEdition) ? (JGraphEdition) edition : null;
	}
}
