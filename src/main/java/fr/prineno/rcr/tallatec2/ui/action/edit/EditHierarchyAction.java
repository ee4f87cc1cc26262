/*
 * Action that either opens the graph edition of a type hierarchy or shows one type on it,
 * depending on whether a type id was given. The type number, 1 to 3, indexes ICONS and KINDS as
 * type - 1, so any other value makes the constructor throw ArrayIndexOutOfBoundsException.
 */
package fr.prineno.rcr.tallatec2.ui.action.edit;

import fr.prineno.rcr.tallatec2.ui.action.project.ProjectAction;
import fr.prineno.rcr.tallatec2.ui.project.ITallatecProject;
import fr.prineno.rcr.tallatec2.ui.util.IconFactory;

import java.awt.event.ActionEvent;

/**
 * Opens the graph edition of a type hierarchy (1 concept, 2 relation, 3 nesting types), showing
 * one of its types if one is given.
 */
public class EditHierarchyAction extends ProjectAction {

	/**
	 * Both arrays are ordered concept, relation, nesting to match types 1, 2 and 3; for example,
	 * type 2 gives relation_type.png and the command edit-relation-types-action.
	 */
	private static final String[] ICONS = { "concept_type.png", "relation_type.png", "nesting_type.png" };
	private static final String[] KINDS = { "concept", "relation", "nesting" };

	protected int type;

	/** the type to show, or null */
	protected String typeId;

	public EditHierarchyAction(ITallatecProject pEnv, int type) {
		this(pEnv, type, null);
	}

	public EditHierarchyAction(ITallatecProject pEnv, int type, String typeId) {
		super(pEnv);
		this.type = type;
		this.typeId = typeId;
		putValue(SMALL_ICON, IconFactory.getImageIcon(ICONS[type - 1]));
		putValue(NAME, "Edit " + KINDS[type - 1] + " types: graph view");
		putValue(SHORT_DESCRIPTION, "Edit " + KINDS[type - 1] + " types hierarchy");
		putValue(LONG_DESCRIPTION, "Edit " + KINDS[type - 1] + " types hierarchy graph");
		putValue(ACTION_COMMAND_KEY, "edit-" + KINDS[type - 1] + "-types-action");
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
		// With a type id, the project shows that type on the hierarchy graph; without one, it just
		// opens the hierarchy edition.
		if (typeId != null) {
			pm.showTypeOnGraph(type, typeId);
		} else {
			pm.editHierarchy(type);
		}
	}
}
