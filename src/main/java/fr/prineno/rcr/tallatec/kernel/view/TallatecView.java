package fr.prineno.rcr.tallatec.kernel.view;

import fr.prineno.rcr.tallatec.kernel.ProjectEnvironment;

import java.awt.Component;

/**
 * A view of a project.
 */
public interface TallatecView {

	/** shows the project (null: no project) as it is now */
	public void updateView(ProjectEnvironment pEnv);

	/** the component of the view */
	public Component getComponent();

	/** aborts the job of the view, then closes it */
	public void closeWithAbort() throws Exception;

	/** gives the focus back to the view when it is raised */
	public void restoreFocus();
}
