package fr.prineno.rcr.tallatec.appli.action;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * CogAbstractAction is an abstract base class for TallaTec actions.
 * <p>
 * It gives access to the common action values and calls
 * <code>updateState()</code> whenever a <code>ChangeEvent</code> is received.
 * Subclasses override <code>updateState()</code> to customize the way the
 * <code>Action</code> updates its state.
 */

public abstract class CogAbstractAction extends AbstractAction implements ChangeListener {

    /**
     * Gets the action command key for this <code>Action</code>.
     */
    public String getActionCommand() {
        // Subclasses store the command key as a String; null if no key was set.
        return (String) getValue(ACTION_COMMAND_KEY);
    }

    /**
     * Gets the short description for this <code>Action</code>.
     */
    public String getShortDescription() {
        return (String) getValue(SHORT_DESCRIPTION);
    }

    /**
     * Gets the long description for this <code>Action</code>.
     */
    public String getLongDescription() {
        return (String) getValue(LONG_DESCRIPTION);
    }

    /**
     * Changes the <code>Action</code>'s state in response to state changes in
     * the current editor.
     */
    public void stateChanged(ChangeEvent e) {
        // Each ChangeEvent from the listened-to source re-runs updateState, which keeps the
        // enabled state in step with the editor.
        updateState();
    }

    /**
     * Updates the enabled state of the <code>Action</code> depending on the
     * state of the current editor.
     */
    public abstract void updateState();

    /**
     * Executes the action.
     */
    public void actionPerformed(ActionEvent evt) {
    }

}
