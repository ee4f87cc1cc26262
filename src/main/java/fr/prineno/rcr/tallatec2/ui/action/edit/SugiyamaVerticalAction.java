/*
 * Swing action that arranges the current graph edition in vertical layers, with the mnemonic V. It
 * follows the same pattern as the horizontal one: the constructor sets the Action keys,
 * `updateState` enables it only while an edition exists, and `actionPerformed` passes its own
 * arrangement name to that edition.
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
 * Arranges the current edition in vertical layers (Sugiyama).
 */
public class SugiyamaVerticalAction extends EditorAction {

	/**
	 * Shared by every instance, and loaded when the class is initialized.
	 */
	protected static final ImageIcon sugiyamaIcon = IconFactory.getImageIcon("sugi_vertic.gif");

	private static final String ACTION_COMMAND_KEY_SUGIYAMA = "sugiyama-vertical-command";
	private static final String NAME_SUGIYAMA = "Vertical arrangement";
	private static final String SHORT_DESCRIPTION_SUGIYAMA = "Vertical arrangement";
	private static final String LONG_DESCRIPTION_SUGIYAMA = "Arrange graph in vertical layers (Sugiyama algorithm).";
	private static final int MNEMONIC_KEY_SUGIYAMA = KeyEvent.VK_V;

	public SugiyamaVerticalAction(ITallatecProject pEnv) {
		super(pEnv);
		putValue(NAME, NAME_SUGIYAMA);
		putValue(SMALL_ICON, sugiyamaIcon);
		putValue(SHORT_DESCRIPTION, SHORT_DESCRIPTION_SUGIYAMA);
		putValue(LONG_DESCRIPTION, LONG_DESCRIPTION_SUGIYAMA);
		// Boxed because Swing expects an Integer for `MNEMONIC_KEY`.
		putValue(MNEMONIC_KEY, new Integer(MNEMONIC_KEY_SUGIYAMA));
		putValue(ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_SUGIYAMA);
	}

	@Override
	public void updateState() {
		// The result is a snapshot until the next `updateState` call, so `actionPerformed` checks
		// again.
		setEnabled(getEdition() != null);
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		JGraphEdition edition = getEdition();
		// If the edition has closed since the action was enabled, nothing happens instead of a
		// `NullPointerException`.
		if (edition == null) {
			return;
		}
		// The layout is chosen by the name of its arrangement in the edition.
		edition.arrange("sugiyama_vertical");
	}
}
