/*
 * Reveals the object given at construction in the vocabulary tree of the left panel. The object's
 * nature picks both a hierarchy property and a tree index: natures 1 and 2 map to concepts (0), 3
 * and 4 to relations (1), 5 and 6 to nesting (2), and any other nature does nothing. An object
 * without a "type" property is shown by its own id. An object with types is shown through them:
 * every type present in the hierarchy when the hierarchy is conjunctive, and only the first type
 * otherwise.
 */
package fr.prineno.rcr.tallatec.appli.action;

import fr.prineno.rcr.tallatec.TallaTecEditor;
import fr.prineno.rcr.tallatec.appli.EditorManager;
import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.HierarchyProperty;
import fr.prineno.rcr.tallatec.model.TypeProperty;

import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.tree.TreeNode;

/**
 * An action to show a type in left panel hierarchy tree
 * 
 */
public class ShowTypeInTreeAction extends EditorAction {

	protected static final ImageIcon showTypeTreeIcon = new ImageIcon(
			TallaTecEditor.class
					.getResource("resources/show_tree.gif"));

	private static final String ACTION_COMMAND_KEY_SHOW = "show-type-tree-command";

	private static final String NAME_SHOW = "Show element in tree";
	private static final String SHORT_DESCRIPTION_SHOW = "Show element on left panel";
	private static final String LONG_DESCRIPTION_SHOW = "Show current selected vertex on left panel vocabulary tree";
	private static final int MNEMONIC_KEY_SHOW = 104;
	
	/**
	 * Element to reveal; null keeps the action disabled through updateState.
	 */
	protected CGObject cog = null; 
	
	/**
	 * constructor
	 * 
	 * @param ed the editor to apply action to
     */
	public ShowTypeInTreeAction(TallaTecEditor ed, CGObject cog) {
		super(ed);
		this.cog = cog;

		putValue(Action.NAME, NAME_SHOW);
		putValue(Action.SMALL_ICON, showTypeTreeIcon);
		putValue(Action.SHORT_DESCRIPTION, SHORT_DESCRIPTION_SHOW);
		putValue(Action.LONG_DESCRIPTION, LONG_DESCRIPTION_SHOW);
		putValue(Action.MNEMONIC_KEY, new Integer(MNEMONIC_KEY_SHOW));
		putValue(Action.ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_SHOW);
	}

	/**
	 * updates state
	 */
	public void updateState() {
		TallaTecEditor editor = getEditor();
		boolean avail = editor != null;

		setEnabled((avail && cog != null));
	}

	/**
	 * action called when this action is performed
	 * 
	 * @param event
	 *            the action event
     */
	public void actionPerformed(ActionEvent event) {
		HierarchyProperty hprop=null;
		// Tree index handed to EditorManager, set by the switch together with the matching hprop
		// so the two always refer to the same hierarchy.
		int num_hierarchy;
		// pick the hierarchy and tree index matching the nature of the element
		switch(cog.getNature()) {
			case 1 : 
			case 2 : 
				hprop = (HierarchyProperty)EditorManager.instance().getVocabulary()
				                       .getProperty("CONCEPT_TYPE_HIERARCHY");
				num_hierarchy = 0;
				break;
			case 3 :
			case 4 :
				hprop = (HierarchyProperty)EditorManager.instance().getVocabulary()
				                       .getProperty("RELATION_TYPE_HIERARCHY");
				num_hierarchy = 1;
				break;
			case 5 :
			case 6 : 
				hprop = (HierarchyProperty)EditorManager.instance().getVocabulary()
				                       .getProperty("NESTING_TYPE_HIERARCHY");
				num_hierarchy = 2;
				break;
			default : return;
		}
		// elements carrying a type property are shown through their types
		TypeProperty typeProperty = (TypeProperty)cog.getProperty("type"); 
		// Without a type property, the element itself is shown by its id, with no lookup in hprop
		// first.
		if (typeProperty == null) {
			EditorManager.instance().showTypeOnTree(num_hierarchy, cog.getId());
		}
		else {
			// A conjunctive hierarchy lets an element carry several types, so each type found by
			// searchNodeById is collected. For example, types A, B and C with only A and C in the
			// hierarchy send the ids [A, C]. A null type list is replaced by an empty one, so
			// showTypesOnTree can receive an empty list.
			if (hprop.isConjunctive()) {
				ArrayList<CGObject> types = typeProperty.getTypes() == null ? new ArrayList<CGObject>() : typeProperty.getTypes();
				ArrayList<String> ids = new ArrayList<String>();
				for(CGObject type : types) {
					if (hprop.searchNodeById(type.getId()) != null)
						ids.add(type.getId());
				}
				EditorManager.instance().showTypesOnTree(num_hierarchy, ids);
			}
			else if (typeProperty.getTypes() != null) {
				// only shown when the type exists in the hierarchy
				TreeNode node;
				// Only the first type is looked at, and nothing is shown when the hierarchy has no
				// node with its id.
				if ((node = hprop.searchNodeById(((CGObject) typeProperty.getTypes().get(0)).getId())) != null)
					EditorManager.instance().showTypeOnTree(num_hierarchy, ((CGObject) typeProperty.getTypes().get(0)).getId());
			}
		}
	}
}
