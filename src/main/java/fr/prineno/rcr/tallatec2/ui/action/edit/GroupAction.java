/*
 * Swing action that calls group on the attached graph edition for the current selection.
 * updateState enables it only while an edition is attached, that edition accepts grouping and at
 * least one object is selected.
 */
package fr.prineno.rcr.tallatec2.ui.action.edit;

import fr.prineno.rcr.tallatec2.ui.action.EditorAction;
import fr.prineno.rcr.tallatec2.ui.edition.JGraphEdition;
import fr.prineno.rcr.tallatec2.ui.project.ITallatecProject;
import fr.prineno.rcr.tallatec2.ui.util.IconFactory;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.ImageIcon;

/**
 * Action for creating a nested graph or insert nested graph into vertex
 * dependending on selection.
 */
public class GroupAction extends EditorAction {

	/**
	 * Loaded once when the class is initialised and shared by every instance as the small icon.
	 */
	protected static final ImageIcon groupIcon = IconFactory.getImageIcon("group.gif");

	// Constants for actions
	private static final String ACTION_COMMAND_KEY_GROUP = "group-command";
	private static final String NAME_GROUP = "Group";
	private static final String SHORT_DESCRIPTION_GROUP = "Group";
	private static final String LONG_DESCRIPTION_GROUP = "Create a nested graph or insert nested graphs into vertex dependending on selection.";
	private static final int MNEMONIC_KEY_GROUP = KeyEvent.VK_G;

	/**
	 * @param pEnv
	 */
	public GroupAction(ITallatecProject pEnv) {
		super(pEnv);
		putValue(NAME, NAME_GROUP);
		putValue(SMALL_ICON, groupIcon);
		putValue(SHORT_DESCRIPTION, SHORT_DESCRIPTION_GROUP);
		putValue(LONG_DESCRIPTION, LONG_DESCRIPTION_GROUP);
		putValue(MNEMONIC_KEY, new Integer(MNEMONIC_KEY_GROUP));
		putValue(ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_GROUP);
	}

	@Override
	public void updateState() {
		JGraphEdition edition = this.getEdition();
		boolean avail = edition != null;
		// The null test comes first so that the short-circuit && never calls the edition when none
		// is attached, and an empty selection also disables the action.
		setEnabled(avail && edition.acceptGroupingAction() && edition.getSelectionCount() > 0);
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		JGraphEdition edition = getEdition();
		if (edition == null)
			return;
		edition.group();
	}
}
