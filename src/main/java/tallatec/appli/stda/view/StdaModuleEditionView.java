/*
 * Dockable view that shows a module's editing component, given at construction, under the module's
 * id, and tags itself with a sequence number.
 */
package tallatec.appli.stda.view;

import fr.prineno.rcr.tallatec2.kernel.model.Module;
import fr.prineno.rcr.tallatec2.kernel.model.Vocabulary;
import fr.prineno.rcr.tallatec2.ui.project.ITallatecProject;
import fr.prineno.rcr.tallatec2.ui.util.IconFactory;
import fr.prineno.rcr.tallatec2.ui.view.ModuleEditionView;

import javax.swing.JComponent;

public class StdaModuleEditionView extends StdaEditionTallatecView implements ModuleEditionView {
	private int viewId;

	/**
	 * Constructor.
	 *
	 */
	public StdaModuleEditionView(String title, Vocabulary voc, JComponent component, Module module) {
		super(title, IconFactory.getModuleIcon(false), null, module.getId());
		setComponent(component);
		// Takes the next value of the shared editionViewId counter, so views get consecutive ids.
		viewId = editionViewId++;
	}

	public int getViewId() {
		return viewId;
	}

	/**
	 * Nothing changes on project change.
	 */
	@Override
	public void updateView(ITallatecProject pEnv) {
	}
}
