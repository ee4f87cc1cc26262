/*
 * Lets the user pick a type from one of three vocabulary hierarchies, chosen by an index fixed at
 * construction. The index selects both the menu name and the hierarchy property code. The chosen
 * type is then shown on the matching tree through EditorManager.
 */
package fr.prineno.rcr.tallatec.appli.action;

import fr.prineno.rcr.tallatec.appli.EditorManager;
import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.HierarchyProperty;
import fr.prineno.rcr.tallatec.util.ChooseTypeDialog;

import java.awt.event.ActionEvent;

/**
 * Finds a type of hierarchy num_hierarchy (0 concept, 1 relation, 2 nesting types) by its label
 * and shows it in its tree.
 */
public class SearchTypeAction extends EditorAction {
    /**
     * NAMES and CODES are indexed by num_hierarchy. Any index outside 0 to 2 makes the constructor
     * throw ArrayIndexOutOfBoundsException when it reads NAMES.
     */
    private static final String[] NAMES = {"Concept type...", "Relation type...", "Nesting type..."};
    private static final String[] CODES = {"CONCEPT_TYPE_HIERARCHY", "RELATION_TYPE_HIERARCHY",
            "NESTING_TYPE_HIERARCHY"};

    protected int num_hierarchy;

    public SearchTypeAction(int num_hierarchy) {
        super();
        this.num_hierarchy = num_hierarchy;
        putValue(NAME, NAMES[num_hierarchy]);
        putValue(SHORT_DESCRIPTION, "Search a type");
        putValue(LONG_DESCRIPTION, "Search a type by its label and show it in the hierarchy tree.");
        // The index is appended to the command key so the three search actions stay distinct.
        putValue(ACTION_COMMAND_KEY, "search-type-command-" + num_hierarchy);
    }

    public void updateState() {
        setEnabled(EditorManager.instance().getVocabulary() != null);
    }

    public void actionPerformed(ActionEvent event) {
        // Repeats the updateState condition, because the vocabulary may have been closed since the
        // action was enabled.
        if (EditorManager.instance().getVocabulary() == null)
            return;
        HierarchyProperty hprop = (HierarchyProperty) EditorManager.instance().getVocabulary()
                .getProperty(CODES[num_hierarchy]);
        ChooseTypeDialog dialog = new ChooseTypeDialog(hprop);
        EditorManager.instance().centerDialog(dialog);
        dialog.setVisible(true);
        CGObject type = dialog.getType_2();
        // A null result from the dialog leaves the trees as they are.
        if (type != null)
            EditorManager.instance().showTypeOnTree(num_hierarchy, type.getId());
    }
}
