/*
 * Names itself after one type hierarchy and, when run, focuses that hierarchy's tree view if the
 * view handler returns one.
 */
package fr.prineno.rcr.tallatec2.ui.action.edit;

import fr.prineno.rcr.tallatec2.ui.action.project.ProjectAction;
import fr.prineno.rcr.tallatec2.ui.project.ITallatecProject;
import fr.prineno.rcr.tallatec2.ui.util.IconFactory;
import fr.prineno.rcr.tallatec2.ui.view.TypeView;

import java.awt.event.ActionEvent;

/**
 * Brings forward the tree view of a type hierarchy (1 concept, 2 relation, 3 nesting types).
 */
public class ShowTypesInTreeAction extends ProjectAction {

	/**
	 * Indexed by type - 1, so the constructor accepts only 1 to 3; type 2 gives the name "Edit
	 * relation types: tree view".
	 */
	private static final String[] KINDS = { "concept", "relation", "nesting" };

	protected int type;

	public ShowTypesInTreeAction(ITallatecProject pEnv, int type) {
		super(pEnv);
		this.type = type;
		putValue(NAME, "Edit " + KINDS[type - 1] + " types: tree view");
		putValue(SMALL_ICON, IconFactory.getImageIcon("show_tree.gif"));
		putValue(SHORT_DESCRIPTION, "Show types on type view");
		putValue(LONG_DESCRIPTION, "Show hierarchy of types on tree viewer");
		putValue(ACTION_COMMAND_KEY, "show-tree-command");
	}

	/**
	 * Left empty, so the enabled state never changes here.
	 */
	@Override
	public void updateState() {
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		TypeView view = pm.getViewHandler().getTypeView(type);
		// A missing view makes the action do nothing.
		if (view != null) {
			view.restoreFocus();
		}
	}
}
