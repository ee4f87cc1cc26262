package fr.prineno.rcr.tallatec.appli;

import java.awt.Insets;
import java.awt.event.MouseListener;

import javax.swing.Action;
import javax.swing.JButton;

/**
 * A toolbar button for an action: it shows the action's small icon without its name (the name
 * stays in the tooltip), takes no focus, and hands its mouse events to a listener, such as the
 * one that writes the action's long description in the status bar.
 */
public class SmallButton extends JButton {

    public SmallButton(Action action) {
        this(action, null);
    }

    /**
     * @param listener
     *            the listener of the mouse events; may be null
     */
    public SmallButton(Action action, MouseListener listener) {
        super(action);
        if (action.getValue(Action.SMALL_ICON) != null)
            setHideActionText(true);
        setMargin(new Insets(1, 1, 1, 1));
        setFocusable(false);
        if (listener != null)
            addMouseListener(listener);
    }
}
