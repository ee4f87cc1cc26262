/*
 * Project-level action, bound to F8, that checks the whole project through control(true) while a
 * wait cursor shows on the main frame. The action is enabled only when a vocabulary is loaded, and
 * actionPerformed checks the vocabulary again before it runs.
 */
package fr.prineno.rcr.tallatec2.ui.action.edit;

import fr.prineno.rcr.tallatec2.ui.action.project.ProjectAction;
import fr.prineno.rcr.tallatec2.ui.project.ITallatecProject;
import fr.prineno.rcr.tallatec2.ui.util.IconFactory;
import fr.prineno.rcr.tallatec2.ui.util.TallatecUtils;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

/**
 * Controls the vocabulary and every graph of the project; the messages go to the errors view.
 */
public class ControlGlobalAction extends ProjectAction {

	/**
	 * Shared icon, loaded once when the class is initialized.
	 */
	protected static final ImageIcon controlIcon = IconFactory.getImageIcon("valid_all.gif");

	private static final String ACTION_COMMAND_KEY_CONTROL_GRAPH = "control-graph-command";
	private static final String NAME_CONTROL_GRAPH = "Control";
	private static final String SHORT_DESCRIPTION_CONTROL_GRAPH = "Control whole document";
	private static final String LONG_DESCRIPTION_CONTROL_GRAPH = "Control the vocabulary and each graph of the project. See error list panel for details.";
	private static final int MNEMONIC_KEY_CONTROL_GRAPH = KeyEvent.VK_C;

	public ControlGlobalAction(ITallatecProject pm) {
		super(pm);
		putValue(NAME, NAME_CONTROL_GRAPH);
		putValue(SMALL_ICON, controlIcon);
		putValue(SHORT_DESCRIPTION, SHORT_DESCRIPTION_CONTROL_GRAPH);
		putValue(LONG_DESCRIPTION, LONG_DESCRIPTION_CONTROL_GRAPH);
		putValue(MNEMONIC_KEY, new Integer(MNEMONIC_KEY_CONTROL_GRAPH));
		putValue(ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_CONTROL_GRAPH);
		// F8 with no modifier, which gives this action a keyboard accelerator that the edition
		// actions here lack.
		putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_F8, 0));
	}

	/** Enabled while a project is loaded. */
	@Override
	public void updateState() {
		setEnabled(pm.getVocabulary() != null);
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		// The guard is repeated at run time, so a call made without a prior updateState still does
		// nothing when no vocabulary is loaded.
		if (pm.getVocabulary() == null) {
			return;
		}
		TallatecUtils.startWaitCursor(pm.getFrame());
		// The finally block restores the normal cursor even when control throws.
		try {
			pm.control(true);
		} finally {
			TallatecUtils.stopWaitCursor(pm.getFrame());
		}
	}
}
