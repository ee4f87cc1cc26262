package tallatec.appli.stda;

import fr.prineno.rcr.tallatec2.ui.project.ActionFactory;
import fr.prineno.rcr.tallatec2.ui.project.DefaultProjectEnvironment;
import fr.prineno.rcr.tallatec2.ui.project.ViewHandler;

/**
 * The project of the TallaTec 1.1b program: its editions are opened in the docked views of the
 * view handler.
 */
public class StdaProjectEnvironment extends DefaultProjectEnvironment {

    public StdaProjectEnvironment(ActionFactory actionManager, ViewHandler viewManager) {
        super(actionManager, viewManager);
        editionManager = new StdaEditionHandler(this);
    }
}
