package fr.prineno.rcr.tallatec.appli.util;

import java.awt.Color;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics;

import javax.swing.JTabbedPane;

/**
 * A tabbed pane that writes a text in its middle while it holds no tab.
 */
public class TallatecTabbedPane extends JTabbedPane {

    protected String emptyText;

    /**
     * @param tabPlacement
     *            where the tabs stand: SwingConstants.TOP, BOTTOM, LEFT or RIGHT
     * @param emptyText
     *            the text shown while there is no tab
     */
    public TallatecTabbedPane(int tabPlacement, String emptyText) {
        super(tabPlacement);
        this.emptyText = emptyText;
    }

    /** a tab with a tooltip and no icon */
    public void addTab(String title, Component component, String tip) {
        addTab(title, null, component, tip);
    }

    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (getTabCount() == 0 && emptyText != null) {
            FontMetrics fm = g.getFontMetrics(getFont());
            g.setColor(Color.GRAY);
            g.setFont(getFont());
            g.drawString(emptyText, (getWidth() - fm.stringWidth(emptyText)) / 2,
                    (getHeight() + fm.getAscent() - fm.getDescent()) / 2);
        }
    }
}
