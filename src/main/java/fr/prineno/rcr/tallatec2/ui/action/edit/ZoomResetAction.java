/*
 * Sets the current graph edition's scale back to exactly 1.0. It has a label, icon, descriptions
 * and mnemonic S, but unlike the zoom-in and zoom-out actions it has no accelerator key.
 * updateState enables it only while an edition exists.
 */
package fr.prineno.rcr.tallatec2.ui.action.edit;

import fr.prineno.rcr.tallatec2.ui.action.EditorAction;
import fr.prineno.rcr.tallatec2.ui.edition.JGraphEdition;
import fr.prineno.rcr.tallatec2.ui.project.ITallatecProject;
import fr.prineno.rcr.tallatec2.ui.util.IconFactory;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.ImageIcon;

/**
 * Centers and resets the original view.
 * 
 */
public class ZoomResetAction extends EditorAction {
	// Action definition
	protected static final ImageIcon zoomResetIcon = IconFactory
			.getImageIcon("zoom100.gif");

	private static final String nameAction = "Scale 1:1";
	private static final String shortDescAction = "Scale 1:1";
	private static final String longDescAction = "Set scale to 1:1";
	private static final int mnemonicAction = KeyEvent.VK_S;

	public ZoomResetAction(ITallatecProject pEnv) {
		// Passes a null edition, so none is attached at construction.
		this(pEnv, null);
	}

	
	public ZoomResetAction(ITallatecProject pEnv, JGraphEdition attached_ed) {
		super(pEnv, attached_ed);

		putValue(Action.NAME, nameAction);
		putValue(Action.SMALL_ICON, zoomResetIcon);
		putValue(Action.SHORT_DESCRIPTION, shortDescAction);
		putValue(Action.LONG_DESCRIPTION, longDescAction);

		putValue(Action.MNEMONIC_KEY, new Integer(mnemonicAction));
	}

	public void updateState() {
		setEnabled(getEdition() != null);
	}

	/**
	 * Does nothing when there is no edition, whatever the enabled state says. With an edition, it
	 * sets the scale to 1.0 however far it was zoomed.
	 */
	public void actionPerformed(ActionEvent evt) {
		JGraphEdition edition = this.getEdition();
		if(edition != null) 
			edition.setScale(1.0);
	}

}
