package fr.prineno.rcr.tallatec.kernel.action;

import fr.prineno.rcr.tallatec.kernel.ProjectEnvironment;

/**
 * An action on a whole project.
 */
public abstract class ProjectAction extends TallatecAction {

	/**
	 * The project of the action.
	 */
	protected ProjectEnvironment pm;

	/**
	 * @param pm
	 *            the <code>ProjectEnvironment</code>, who manage this action
	 */
	public ProjectAction(ProjectEnvironment pm) {
		this.pm = pm;
	}
}
