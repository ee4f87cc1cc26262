/*
 * Base for an assistant shown inside an AssistantContainer: subclasses supply the current edition,
 * clear and start, while showComponent and returnToSummary pass display requests to the container
 * given at construction.
 */
package fr.prineno.rcr.tallatec.kernel;

import fr.prineno.rcr.tallatec.kernel.edition.Edition;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

public abstract class Assistant
{
    protected ProjectEnvironment pEnv;
    protected String name;
    protected ImageIcon icon;
    protected AssistantContainer container;

    public Assistant(ProjectEnvironment pEnv, AssistantContainer container)
    {
        this.pEnv = pEnv;
        this.container = container;
    }

    public abstract Edition getCurrentEdition();

    public abstract void clear();

    public abstract void start();

    /**
     * Returns null unless a subclass sets name.
     */
    public String getName()
    {
        return name;
    }

    public ImageIcon getIcon()
    {
        return icon;
    }

    public void showComponent(JComponent comp)
    {
        container.showComponent(comp);
    }

    public void returnToSummary()
    {
        container.returnToSummary();
    }

    /**
     * Empty hook for subclasses to override.
     */
    public void projectChanged()
    {
    }

}
