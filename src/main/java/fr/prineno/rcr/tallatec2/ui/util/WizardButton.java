package fr.prineno.rcr.tallatec2.ui.util;

import java.awt.Insets;

import javax.swing.JButton;

/**
 * The small "..." button beside a field that opens an assistant to fill it.
 */
public class WizardButton extends JButton {

    /**
     * @param toolTip
     *            what the assistant does
     */
    public WizardButton(String toolTip) {
        super(IconFactory.getImageIcon("dotdotdot.gif"));
        setToolTipText(toolTip);
        setMargin(new Insets(0, 2, 0, 2));
    }
}
