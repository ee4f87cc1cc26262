package fr.prineno.rcr.tallatec2.ui.project;

import javax.swing.JComponent;

/** common interface for all window Containers
    of assistants, i.e. window where modules dedicated
    to project edition can display their information.
    The window must furnish the appropriate information
    provided by this interface.
 */
public interface AssistantContainer  {
    /** show the graphic component in this assistant container */
    public void showComponent(JComponent comp);

    public void returnToSummary();
}
