/*
 * An abstract base for editor views that sets up a docking view which cannot be docked or undocked
 * and stores a string id that getId returns.
 */
package tallatec.appli.stda.view;

import fr.prineno.rcr.tallatec2.ui.project.ViewHandler;
import fr.prineno.rcr.tallatec2.ui.view.EditionTallatecView;

import java.awt.Component;

import javax.swing.Icon;

import net.infonode.docking.View;

public abstract class StdaEditionTallatecView extends View implements EditionTallatecView {

    private String id;
    /**
     * Shared counter for edition view numbers, starting one past the number of static views so the
     * two ranges never overlap.
     */
    protected static int editionViewId = ViewHandler.STATIC_VIEW.values().length + 1;

    StdaEditionTallatecView(String title, Icon icon, Component component, String id) {
        super(title, icon, component);
        this.id = id;
        getWindowProperties().setDockEnabled(false);
        getWindowProperties().setUndockEnabled(false);
        getWindowProperties().setUndockOnDropEnabled(false);
    }

    @Override
    public String getId() {
        return id;
    }
}
