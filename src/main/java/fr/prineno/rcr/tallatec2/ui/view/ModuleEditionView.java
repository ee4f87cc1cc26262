package fr.prineno.rcr.tallatec2.ui.view;

/**
 * ModuleEditionView Interface define the interaction of the host panel of SimpleTallatecWindow with the class ModuleEditor
 *
 */
public interface ModuleEditionView extends EditionTallatecView {


	/**
	 * return the id of the view 
	 * @return an int
	 */
	public int getViewId();
}
