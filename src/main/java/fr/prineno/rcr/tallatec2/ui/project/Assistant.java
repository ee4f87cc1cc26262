package fr.prineno.rcr.tallatec2.ui.project;

import fr.prineno.rcr.tallatec2.ui.edition.JGraphEdition;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

/**
Common class for modules dedicated to project edition
e.g. Base selection of GCSs or a base.
All the graphic components of the module must be added
to the AssistantContainer using the method showComponent(JComponent comp).
The window can return one step backward by calling returnToSummary().
 */

public abstract class Assistant {

    protected ITallatecProject pEnv;

    /** the name of the module */
    protected String name;

    /** the icon associated to the module */
    protected ImageIcon icon;

    /** container of the assistant */
    protected AssistantContainer container;

    public Assistant(ITallatecProject pEnv,AssistantContainer container) {
	this.pEnv = pEnv;
 	this.container = container;
    }


    /** return the value of the last edition */
    public abstract JGraphEdition getCurrentEdition();

    public abstract void clear();
    public abstract void start();

    /** return the name of the module */
    public String getName() {
	return name;
    }

    /** return the icon associated to the module */
    public ImageIcon getIcon() {
	return icon;
    }

    /** show the graphic component in the assistant container */
    public void showComponent(JComponent comp) {
	container.showComponent(comp);
    }


    /** return to the initial summary of the assistant container */
    public void returnToSummary() {
	container.returnToSummary();
    }


    public void projectChanged() {}





}
