package fr.prineno.rcr.tallatec2.ui.view;

import fr.prineno.rcr.tallatec2.ui.project.ITallatecProject;

import java.awt.Component;

/**
 * Tallatec View Interface define common methods which concerns view registered in
 * SimpleTallatecWindow
 */
public interface TallatecView {

	
	/**
	 * update the view
	 * @param currentProject the TallatecProject that's produce updating event
	 */
	public void updateView(ITallatecProject currentProject);
	/**
	 * return the java.awt Component of the view
	 * @return a java.awt.Component
	 */
	public Component getComponent();
	/**
	 * abort the internal job of the view and then close it
	 * @throws Exception 
	 */
	public void closeWithAbort() throws Exception;	
	
	/**
	 * request the focus for the view when it is raised
	 */
	public void restoreFocus();

}
