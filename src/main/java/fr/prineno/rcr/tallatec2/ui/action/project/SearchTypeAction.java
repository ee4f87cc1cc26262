/*
 * For one hierarchy, numbered 1 to 3, this opens a type chooser dialog. If the dialog returns a
 * type, the matching type view takes focus and shows that type.
 */
package fr.prineno.rcr.tallatec2.ui.action.project;

import fr.prineno.rcr.tallatec2.ui.dialog.ChooseTypeDialog2;
import fr.prineno.rcr.tallatec2.ui.project.ITallatecProject;
import fr.prineno.rcr.tallatec2.ui.util.TallatecUtils;
import fr.prineno.rcr.tallatec2.ui.view.TypeView;

import java.awt.event.ActionEvent;

/**
 * Asks for a type by its label and shows it in the tree of its hierarchy (1 concept, 2 relation,
 * 3 nesting types).
 */
public class SearchTypeAction extends ProjectAction {

	/**
	 * The array is indexed by hierarchy - 1, so the constructor throws
	 * ArrayIndexOutOfBoundsException for any hierarchy outside 1 to 3.
	 */
	private static final String[] NAMES = { "Concept type...", "Relation type...", "Nesting type..." };

	protected int hierarchy;

	public SearchTypeAction(ITallatecProject pEnv, int hierarchy) {
		super(pEnv);
		this.hierarchy = hierarchy;
		putValue(NAME, NAMES[hierarchy - 1]);
		putValue(SHORT_DESCRIPTION, "Search a type");
		putValue(LONG_DESCRIPTION, "Search a type by its label and show it in the hierarchy tree.");
		// Each hierarchy gets its own command key; for example, hierarchy 2 gives
		// "search-type-command-2".
		putValue(ACTION_COMMAND_KEY, "search-type-command-" + hierarchy);
	}

	@Override
	public void updateState() {
		setEnabled(pm.getVocabulary() != null);
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		if (pm.getVocabulary() == null) {
			return;
		}
		ChooseTypeDialog2 dialog = new ChooseTypeDialog2(pm, hierarchy, null);
		dialog.setCurrentMode(0);
		TallatecUtils.centerDialog(dialog);
		dialog.setVisible(true);
		String type = dialog.getType_2();
		// A null type leaves the views unchanged.
		if (type != null) {
			TypeView view = pm.getViewHandler().getTypeView(hierarchy);
			view.restoreFocus();
			view.showType(type);
		}
	}
}
