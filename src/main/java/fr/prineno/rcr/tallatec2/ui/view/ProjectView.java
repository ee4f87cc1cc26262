package fr.prineno.rcr.tallatec2.ui.view;

/**
 * ProjectView Interface define the interaction of the host panel of SimpleTallatecWindow with the class EntityArbre
 *
 */
public interface ProjectView extends TallatecView{

	/**
	 * return the unique id of the view (in the current project)
	 * @return the id of the view
	 */
	public int getViewId();
	
}
