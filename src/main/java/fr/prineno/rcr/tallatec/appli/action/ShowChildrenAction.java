package fr.prineno.rcr.tallatec.appli.action;

import fr.prineno.rcr.tallatec.TallaTecEditor;
import fr.prineno.rcr.tallatec.appli.EditorManager;
import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.HierarchyProperty;

import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.ImageIcon;

/**
 * An action to show children of a selected type
 * 
 */
public class ShowChildrenAction extends EditorAction {

	/**
	 * Loaded from the classpath relative to TallaTecEditor and shared by every instance of this
	 * action.
	 */
	protected static final ImageIcon showChildrenIcon = new ImageIcon(
			TallaTecEditor.class
					.getResource("resources/show_children.gif"));

	private static final String ACTION_COMMAND_KEY_SHOW = "show-children-command";

	private static final String NAME_SHOW = "Show children";
	private static final String SHORT_DESCRIPTION_SHOW = "Show children of this type";
	private static final String LONG_DESCRIPTION_SHOW = "Show current selected vertex type on left panel vocabulary tree";
	private static final int MNEMONIC_KEY_SHOW = 99;

	/**
	 * The type whose children are shown. It is fixed at construction, and the action stays
	 * disabled while it is null.
	 */
	protected CGObject cog = null; 
	
	/**
	 * constructor
	 * 
	 * @param ed the editor to apply action to
     */
	public ShowChildrenAction(TallaTecEditor ed, CGObject cog) {
		super(ed);
		this.cog = cog;

		putValue(Action.NAME, NAME_SHOW);
		putValue(Action.SMALL_ICON, showChildrenIcon);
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

		// Enabled only when both an editor and a type are present.
		setEnabled(avail && cog != null);
	}

	/**
	 * action called when this action is performed
	 * 
	 * @param event
	 *            the action event
     */
	public void actionPerformed(ActionEvent event) {
		HierarchyProperty hprop=null;
		String prop_code; 
		
		// pick the hierarchy matching the nature of the type
		switch(cog.getNature()) {
			case 2 : 
				prop_code = "CONCEPT_TYPE_HIERARCHY";
				break;
			case 4 :
				prop_code = "RELATION_TYPE_HIERARCHY";
				break;
			case 6 : 
				prop_code = "NESTING_TYPE_HIERARCHY";
				break;
			// Only natures 2, 4 and 6 map to a hierarchy. Any other nature returns without
			// touching the selection, which also keeps prop_code definitely assigned below.
			default : return;
		}
		hprop = (HierarchyProperty)EditorManager.instance().getVocabulary().getProperty(prop_code);
		Vector v = hprop.getAdjacents(cog);
		// An empty child list leaves the selection unchanged. Otherwise all children are selected
		// and the first one is scrolled into view.
		if (v.size() > 0) {
			getEditor().select(v);
			getEditor().scrollObjectToVisible((CGObject)v.elementAt(0));
		}
	}

}
