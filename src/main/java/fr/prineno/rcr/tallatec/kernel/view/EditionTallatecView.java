package fr.prineno.rcr.tallatec.kernel.view;

/**
 * A view that edits a part of the project.
 */
public interface EditionTallatecView extends TallatecView {

	/** the id of the view, unique in its project */
	public String getId();
}
