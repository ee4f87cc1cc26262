package fr.prineno.rcr.tallatec2.ui.action.edit;

import fr.prineno.rcr.tallatec2.ui.action.EditorAction;
import fr.prineno.rcr.tallatec2.ui.edition.JGraphEdition;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.ConceptVertex;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.DisplayedObject;
import fr.prineno.rcr.tallatec2.ui.project.ITallatecProject;
import fr.prineno.rcr.tallatec2.ui.util.IconFactory;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.ImageIcon;

/**
 * Action for pinning concepts.
 * <p>
 * If one or more selected concept are not pinned, then pin the selected
 * concept, otherwise unpin it.
 */
public class PinAction extends EditorAction {
	protected static final ImageIcon pinIcon = IconFactory.getImageIcon("pin.png");

	// Constants for actions
	private static final String ACTION_COMMAND_KEY_PIN = "pin-command";
	private static final String NAME_PIN = "Pin";
	private static final String SHORT_DESCRIPTION_PIN = "Pin/Unpin selected vertices";
	private static final String LONG_DESCRIPTION_PIN = "Pinned vertices don't move during spring arrangements";
	private static final int MNEMONIC_KEY_PIN = KeyEvent.VK_P;

	/**
	 * Construct the action pin/unpin for ed.
	 *
	 * @param pEnv
	 * @param ed   the graphical editor
	 */
	public PinAction(ITallatecProject pEnv, JGraphEdition ed) {
		super(pEnv, ed);
		putValue(NAME, NAME_PIN);
		putValue(SMALL_ICON, pinIcon);
		putValue(SHORT_DESCRIPTION, SHORT_DESCRIPTION_PIN);
		putValue(LONG_DESCRIPTION, LONG_DESCRIPTION_PIN);
		putValue(MNEMONIC_KEY, new Integer(MNEMONIC_KEY_PIN));
		putValue(ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_PIN);
	}

	/**
	 * Enables the action when the {@link fr.prineno.rcr.tallatec2.ui.edition.JGraphEdition}
	 * has a selection.
	 */
	@Override
	public void updateState() {
		JGraphEdition edition = this.getEdition();
		boolean avail = edition != null;
		// The action is enabled for any selection, even one without concepts; such a run changes
		// nothing.
		setEnabled(avail && edition.getSelectionCount() > 0);
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		JGraphEdition edition = getEdition();
		if (edition == null)
			return;
		ArrayList<DisplayedObject> v = new ArrayList<DisplayedObject>();
		{
			// Only concept vertices are pinned or unpinned; other selected objects are ignored.
			for (DisplayedObject dobj : edition.getSelected()) {
				if (dobj instanceof ConceptVertex)
					v.add(dobj);
			}
		}
		// If any selected concept is unpinned, all of them get pinned; if all are already pinned,
		// all get unpinned. For example, one pinned and one unpinned concept both end pinned.
		boolean pinned = false;
		{
			for (DisplayedObject dobj : v) {
				if (!dobj.pinned()) {
					pinned = true;
					break;
				}
			}
		}
		// Unpinned vertices are only touched when pinning, so unpinning never calls pin on them.
		for (DisplayedObject dobj : v) {
			if (dobj.pinned()) {
				dobj.pin(pinned);
			} else {
				if (pinned) {
					dobj.pin(true);
				}
			}
		}
		// An empty concept list still reaches refresh.
		edition.refresh(v);
	}
}
