package fr.prineno.rcr.tallatec.kernel.view;

/**
 * The view of the content of the project.
 */
public interface ProjectView extends TallatecView {

	/** one of the ids of ViewHandler.STATIC_VIEW */
	public int getViewId();
}
