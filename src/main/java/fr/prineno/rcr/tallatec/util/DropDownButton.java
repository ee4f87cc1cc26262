package fr.prineno.rcr.tallatec.util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;

/**
 * A button that drops a menu down below itself when it is pressed. The menu is asked for on each
 * press, so that a subclass can fill it with the choices of the moment.
 */
public abstract class DropDownButton extends JButton {

    public DropDownButton() {
        addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                JPopupMenu menu = getPopupMenu();
                if (menu != null)
                    menu.show(DropDownButton.this, 0, getHeight());
            }
        });
    }

    /** places the button in a tool bar */
    public void addToToolBar(JToolBar toolBar) {
        toolBar.add(this);
    }

    /**
     * Called when the menu is to be shown.
     * 
     * @return the menu to show, or null for none
     */
    protected abstract JPopupMenu getPopupMenu();
}
