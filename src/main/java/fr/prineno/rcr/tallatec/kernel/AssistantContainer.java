/*
 * Host that an Assistant uses to display components or return to its summary.
 */
package fr.prineno.rcr.tallatec.kernel;

import javax.swing.JComponent;

public interface AssistantContainer
{
    public void showComponent(JComponent comp);

    public void returnToSummary();

}
