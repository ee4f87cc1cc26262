/*
 * Contract for a view that holds Assistant wizards, which are added one at a time or cleared
 * together. It also exposes a JGraphEdition and a CgObject as the edited object.
 */
package fr.prineno.rcr.tallatec2.ui.view;

import fr.prineno.rcr.tallatec2.kernel.model.CgObject;
import fr.prineno.rcr.tallatec2.ui.edition.JGraphEdition;
import fr.prineno.rcr.tallatec2.ui.project.Assistant;
import fr.prineno.rcr.tallatec2.ui.project.AssistantContainer;

import javax.swing.JButton;

public interface TaskView extends TallatecView, AssistantContainer{

	public void addWizard(Assistant p);
	public void clearWizards();	
	public JButton getStarter(Assistant assistant, int bouton);
	public JGraphEdition getEdition();
	public CgObject getEditedObject();

}
