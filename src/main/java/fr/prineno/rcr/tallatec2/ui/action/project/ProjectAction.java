package fr.prineno.rcr.tallatec2.ui.action.project;

import fr.prineno.rcr.tallatec.kernel.action.TallatecAction;
import fr.prineno.rcr.tallatec2.ui.project.ITallatecProject;

/**
 * Base class of the actions that work on the whole project.
 */
public abstract class ProjectAction extends TallatecAction {

	protected ITallatecProject pm;

	public ProjectAction(ITallatecProject pm) {
		this.pm = pm;
	}
}
