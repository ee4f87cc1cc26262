/*
 * An editor action bound to one object, cog, given at construction. updateState enables it only
 * when an editor is reachable and cog is set. actionPerformed picks a hierarchy and type view from
 * cog's nature, then shows either cog's own id or the ids of its types, and each branch that shows
 * something then calls restoreFocus on that view.
 */
package fr.prineno.rcr.tallatec.kernel.action.editor;

import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.kernel.ProjectEnvironment;
import fr.prineno.rcr.tallatec.kernel.editor.TallatecEditor;
import fr.prineno.rcr.tallatec.model.HierarchyProperty;
import fr.prineno.rcr.tallatec.kernel.view.TypeView;
import fr.prineno.rcr.tallatec.model.TypeProperty;
import fr.prineno.rcr.tallatec2.ui.util.IconFactory;

import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.tree.TreeNode;

/**
 * Reveals cog, or its types, in the tree view that matches cog's nature.
 */
public class ShowTypeInTreeAction extends EditorAction {

	protected static final ImageIcon showTypeTreeIcon = IconFactory.getImageIcon("show_tree.gif");
	private static final String ACTION_COMMAND_KEY_SHOW="show-type-tree-command";
	private static final String NAME_SHOW="Show element in tree";
	private static final String SHORT_DESCRIPTION_SHOW="Show element on left panel";
	private static final String LONG_DESCRIPTION_SHOW="Show current selected vertex on left panel vocabulary tree";
	private static final int MNEMONIC_KEY_SHOW=104;
	/**
	 * Set once by the constructor and never reassigned; actionPerformed reads it without a null
	 * check, so it relies on updateState keeping the action disabled while cog is null.
	 */
	protected CGObject cog=null;

	public ShowTypeInTreeAction(ProjectEnvironment pEnv,TallatecEditor ed, CGObject cog) {
		super(pEnv,ed);
		this.cog=cog;
		putValue(Action.NAME,NAME_SHOW);
		putValue(Action.SMALL_ICON, showTypeTreeIcon);
		putValue(Action.SHORT_DESCRIPTION,SHORT_DESCRIPTION_SHOW);
		putValue(Action.LONG_DESCRIPTION,LONG_DESCRIPTION_SHOW);
		putValue(Action.MNEMONIC_KEY,new Integer(MNEMONIC_KEY_SHOW));
		putValue(Action.ACTION_COMMAND_KEY,ACTION_COMMAND_KEY_SHOW);
		

	}

	/**
	 * The nature is not checked here, so the action can be enabled for a nature outside 1-6, where
	 * actionPerformed then returns without effect.
	 */
	public void updateState() {
		TallatecEditor editor = getEditor();

		boolean avail = (editor != null);
		setEnabled(avail && cog!=null);
	}

	public void actionPerformed(ActionEvent event) {
		
		HierarchyProperty hprop=null;
		TypeView tview = null;
				
		// Natures 1-2 use concept types, 3-4 relation types and 5-6 nesting types. Any other
		// nature returns without doing anything.
		switch(cog.getNature())
		{
			case 1:
			case 2:
			{
				hprop=pEnv.getConceptTypeHierarchy();
				tview = pEnv.getViewHandler().getConceptTypeView();
				break;
			}
			case 3:
			case 4:
			{
				hprop=pEnv.getRelationTypeHierarchy();
				tview = pEnv.getViewHandler().getRelationTypeView();
				break;
			}
			case 5:
			case 6:
			{
				hprop=pEnv.getNestingTypeHierarchy();
				tview = pEnv.getViewHandler().getNestingTypeView();
				break;
			}
			default:
				return;
		}
				TypeProperty typeProperty = (TypeProperty)cog.getProperty("type");
				// Without a "type" property, cog is treated as a type itself and shown by its own
				// id.
				if(typeProperty == null) {
					tview.showType(cog.getId());
					tview.restoreFocus();
				}
				else if(hprop.isConjunctive()){
					// A null type list becomes an empty one, so showTypes still runs, with no ids.
					ArrayList types = typeProperty.getTypes() == null ? new ArrayList() : typeProperty.getTypes();
					ArrayList ids = new ArrayList();
					// Only types found in the hierarchy are kept; with types A and B where only A
					// has a node, ids ends up as [A].
					for(int i=0; i < types.size(); i++){
						CGObject type = (CGObject)types.get(i);
						TreeNode node = hprop.searchNodeById(type.getId());
						if(node != null)
							ids.add(type.getId());
					}
					// Every kept type is shown at once, in the order of the type list.
					tview.showTypes(ids);
					tview.restoreFocus();
				} else if(typeProperty.getTypes() != null) {
					// Otherwise only the first type is used, and nothing is shown if that type is
					// not in the hierarchy.
					TreeNode node = hprop.searchNodeById(((CGObject)typeProperty.getTypes().get(0)).getId());
					if(node != null) {
						tview.showType(((CGObject)typeProperty.getTypes().get(0)).getId());
						tview.restoreFocus();
					}
				}
	}
	
}
