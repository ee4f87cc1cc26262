/*
 * Selects in the editor the objects that the project hierarchy for cog's nature lists as adjacent
 * to cog, then scrolls so the first of them is visible. The object is fixed at construction, and
 * updateState enables the action only when both it and the editor are present.
 */
package fr.prineno.rcr.tallatec.kernel.action.editor;

import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.kernel.ProjectEnvironment;
import fr.prineno.rcr.tallatec.kernel.editor.TallatecEditor;
import fr.prineno.rcr.tallatec.model.HierarchyProperty;
import fr.prineno.rcr.tallatec2.ui.util.IconFactory;

import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.ImageIcon;

public class ShowChildrenAction extends EditorAction {

	protected static final ImageIcon showChildrenIcon = IconFactory.getImageIcon("show_children.gif");
	private static final String ACTION_COMMAND_KEY_SHOW="show-children-command";
	private static final String NAME_SHOW="Show children";
	private static final String SHORT_DESCRIPTION_SHOW="Show children of this type";
	private static final String LONG_DESCRIPTION_SHOW="Show current selected vertex type on left panel vocabulary tree";
	private static final int MNEMONIC_KEY_SHOW=99;
	protected CGObject cog=null;
	public ShowChildrenAction(ProjectEnvironment pEnv,TallatecEditor ed, CGObject cog) {
		super(pEnv,ed);
		this.cog=cog;
		putValue(Action.NAME,NAME_SHOW);
		putValue(Action.SMALL_ICON, showChildrenIcon);
		putValue(Action.SHORT_DESCRIPTION,SHORT_DESCRIPTION_SHOW);
		putValue(Action.LONG_DESCRIPTION,LONG_DESCRIPTION_SHOW);
		putValue(Action.MNEMONIC_KEY,new Integer(MNEMONIC_KEY_SHOW));
		putValue(Action.ACTION_COMMAND_KEY,ACTION_COMMAND_KEY_SHOW);

	}

	public void updateState() {
		TallatecEditor editor = getEditor();
		boolean avail = (editor != null);
		// actionPerformed reads cog's nature and calls the editor directly, so it relies on this
		// state to be reached only with both set.
		setEnabled(avail && cog!=null);
	}

	public void actionPerformed(ActionEvent event) {
		
		HierarchyProperty hprop=null;
				
		// The hierarchy is picked by the object's own nature, so objects of different natures are
		// looked up in different hierarchies.
		hprop=pEnv.getHierarchy(cog.getNature());
		Vector v=hprop.getAdjacents(cog);
		// With no adjacents, the selection and scroll position are left unchanged.
		if(v.size()>0)
		{
			
			getEditor().select(v);
			getEditor().scrollObjectToVisible((CGObject)v.elementAt(0));
	
			
		}
	}
	
}
