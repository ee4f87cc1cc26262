/*
 * Gives focus to one of three type tree views, chosen by the typeNature given at construction.
 * Natures 1 and 2, 3 and 4, 5 and 6 map to the concept, relation and nesting views. The
 * constructor sets the matching action name, and actionPerformed fetches the matching view from
 * the view handler and calls restoreFocus on it. Any other nature keeps the NAME_SHOW name and
 * makes the action do nothing.
 */
package fr.prineno.rcr.tallatec.kernel.action.editor;

import fr.prineno.rcr.tallatec.kernel.ProjectEnvironment;
import fr.prineno.rcr.tallatec.kernel.action.ProjectAction;
import fr.prineno.rcr.tallatec.kernel.view.TypeView;
import fr.prineno.rcr.tallatec2.ui.util.IconFactory;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.ImageIcon;

public class ShowTypesInTreeAction extends ProjectAction {

	protected static final ImageIcon showTypeTreeIcon = IconFactory.getImageIcon("show_tree.gif");
	private static final String ACTION_COMMAND_KEY_SHOW="show-tree-command";
	private static final String NAME_SHOW="Show type view";
	private static final String SHORT_DESCRIPTION_SHOW="Show types on type view";
	private static final String LONG_DESCRIPTION_SHOW="Show hierarchy of types on tree viewer";
	private static final int MNEMONIC_KEY_SHOW=104;
	protected int typeNature=-1;
	
	public ShowTypesInTreeAction(ProjectEnvironment pEnv, int typeNature) {
		super(pEnv);
		
		putValue(Action.NAME,NAME_SHOW);
		putValue(Action.SMALL_ICON, showTypeTreeIcon);
		putValue(Action.SHORT_DESCRIPTION,SHORT_DESCRIPTION_SHOW);
		putValue(Action.LONG_DESCRIPTION,LONG_DESCRIPTION_SHOW);
		putValue(Action.MNEMONIC_KEY,new Integer(MNEMONIC_KEY_SHOW));
		putValue(Action.ACTION_COMMAND_KEY,ACTION_COMMAND_KEY_SHOW);
		// Assigned before the switch, so both switches see the same value even when the
		// constructor returns early.
		this.typeNature=typeNature;
		
		switch(typeNature)
		{
		
			case 1:
			case 2:
				setName("Edit concept types: tree view");
				break;
			case 3:
			case 4:
				setName("Edit relation types: tree view");
				break;
			case 5:
			case 6:
				setName("Edit nesting types: tree view");
				break;

			// Leaves the name from NAME_SHOW; actionPerformed later reaches its own default branch
			// and returns without touching any view.
			default:
				return;
		}
			
	}

	/**
	 * Does nothing, so this action never changes its own enabled state here.
	 */
	public void updateState() {

	}

	public void actionPerformed(ActionEvent event) {
		
		TypeView tview=null;
				
		switch(typeNature)
		{
			case 1:
			case 2:
				tview = pm.getViewHandler().getConceptTypeView();
				break;
			case 3:
			case 4:
				tview = pm.getViewHandler().getRelationTypeView();
				break;
			case 5:
			case 6:
				tview = pm.getViewHandler().getNestingTypeView();
				break;
			default:
				return;
		}
		
		tview.restoreFocus();
				
	}
	
}
