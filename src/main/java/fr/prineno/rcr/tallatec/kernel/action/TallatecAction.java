package fr.prineno.rcr.tallatec.kernel.action;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * This class extends <code>AbstractAction</code> for use in Tallatec.
 * <code>TallatecEditors</code> fire <code>ChangeEvent</code> to notify that
 * the state of some actions have to be updated
 * 
 * @see TallatecEditor#fireStateChanged
 */
public abstract class TallatecAction extends AbstractAction implements
ChangeListener {

	/**
	 * Constructeur qui initialise la classe selon les paramètres
	 */
	public TallatecAction() {
	}

	/**
	 * Constructeur qui initialise la classe selon les paramètres
	 * 
	 * @param name
	 *            nom de l'action à donner
	 */
	public TallatecAction(String name) {
		super(name);
	}

	/**
	 * Get the action command key for this action.
	 * 
	 * @return the value of the Action.ACTION_COMMAND_KEY property
	 */
	public String getActionCommand() {
		// This returns null when the key was never set; a non-String value throws
		// ClassCastException.
		return (String) getValue(ACTION_COMMAND_KEY);
	}

	/**
	 * Get the short description for this action.
	 * 
	 * @return the text to show in short description of this action
	 */
	public String getShortDescription() {
		return (String) getValue(SHORT_DESCRIPTION);
	}

	/**
	 * Get the long description for this action.
	 * 
	 * @return the text to show in long description of this action
	 */
	public String getLongDescription() {
		return (String) getValue(LONG_DESCRIPTION);
	}

	/**
	 * The Change listener for changes of states of this action
	 * 
	 * @param e
	 *            the ChangeEvent fired by TallatecEditor
	 */
	public void stateChanged(ChangeEvent e) {
		// Every ChangeEvent recomputes the enabled state; the event's contents are ignored.
		this.updateState();
	}

	/**
	 * Update the state of the action enable/disable
	 */
	public abstract void updateState();

	/**
	 * The empty default lets subclasses that only track state skip overriding it.
	 */
	public void actionPerformed(ActionEvent evt) {
	}

	/**
	 * Set the new name of this action (exhibited in menu bar)
	 * @param newName
	 */
	public void setName(String newName) {
	    // putValue fires a property change, so menu items and buttons bound to this action update
	    // their label.
	    putValue(NAME, newName);
	}
}
