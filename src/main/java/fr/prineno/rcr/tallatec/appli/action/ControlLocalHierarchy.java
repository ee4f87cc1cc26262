/*
 * Checks one hierarchy, identified by a number fixed at construction, through
 * EditorManager.controlHierarchy. Each instance is bound to a single hierarchy number. It is
 * enabled only while a vocabulary is loaded.
 */
package fr.prineno.rcr.tallatec.appli.action;

import fr.prineno.rcr.tallatec.TallaTecEditor;
import fr.prineno.rcr.tallatec.appli.EditorManager;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.ImageIcon;

/**
 * Action for control of a given hierarchy
 * 
 */
public class ControlLocalHierarchy extends EditorAction {

	/**
	 * icon
	 */
	protected static final ImageIcon ctrlIcon = new ImageIcon(TallaTecEditor.class
			.getResource("resources/valid.gif"));

	private static final String ACTION_COMMAND_KEY_CONTROL_LOCAL = "control-local-command";
	private static final String NAME_CONTROL_LOCAL = "Control";
	private static final String SHORT_DESCRIPTION_CONTROL_LOCAL = "Control current edited graph";
	private static final String LONG_DESCRIPTION_CONTROL_LOCAL = "Control current edited graph properties. See error list panel for dï¿½tails.";
	private static final int MNEMONIC_KEY_CONTROL_LOCAL = KeyEvent.VK_C;
	/**
	 * The hierarchy index passed unchanged to controlHierarchy. No range check is made here, so
	 * any int reaches EditorManager as given.
	 */
	private int num_hierarchy;

	/**
	 * Constructs a <code>ControlLocalHierarchy</code> for the given hierarchy number.
	 */
	public ControlLocalHierarchy(int num_hierarchy) {
		putValue(NAME, NAME_CONTROL_LOCAL);
		putValue(SMALL_ICON, ctrlIcon);
		putValue(SHORT_DESCRIPTION, SHORT_DESCRIPTION_CONTROL_LOCAL);
		putValue(LONG_DESCRIPTION, LONG_DESCRIPTION_CONTROL_LOCAL);
		putValue(MNEMONIC_KEY, new Integer(MNEMONIC_KEY_CONTROL_LOCAL));
		putValue(ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_CONTROL_LOCAL);
		// Assigned once and never changed afterwards, so checking a different hierarchy needs a
		// new instance.
		this.num_hierarchy = num_hierarchy;
	}

	/**
	 * Updates the enabled state of the <code>ControlLocalHierarchy</code> depending on
	 * whether a vocabulary is loaded.
	 */
	public void updateState() {
		// A loaded vocabulary is the only condition for enabling the action.
		setEnabled(EditorManager.instance().getVocabulary() != null);
	}

	public void actionPerformed(ActionEvent event) {
		// The number stored at construction is passed through as is.
		EditorManager.instance().controlHierarchy(num_hierarchy);
		
	}

}
