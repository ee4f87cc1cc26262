package fr.prineno.rcr.tallatec.util;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;

/**
 * A flow layout that stacks the visible components of its container from top to bottom, one per
 * row and each at its preferred size. The vertical gap separates the rows and the top and bottom
 * borders; the horizontal gap keeps the components off the left and right borders. The alignment
 * (LEFT, CENTER, RIGHT, LEADING or TRAILING) places each component across the container's width.
 */
public class VerticalFlowLayout extends FlowLayout {

    public Dimension preferredLayoutSize(Container target) {
        return layoutSize(target, true);
    }

    public Dimension minimumLayoutSize(Container target) {
        return layoutSize(target, false);
    }

    private Dimension layoutSize(Container target, boolean preferred) {
        synchronized (target.getTreeLock()) {
            int width = 0;
            int height = getVgap();
            for (int i = 0; i < target.getComponentCount(); i++) {
                Component c = target.getComponent(i);
                if (c.isVisible()) {
                    Dimension d = preferred ? c.getPreferredSize() : c.getMinimumSize();
                    width = Math.max(width, d.width);
                    height += d.height + getVgap();
                }
            }
            Insets insets = target.getInsets();
            return new Dimension(width + 2 * getHgap() + insets.left + insets.right,
                    height + insets.top + insets.bottom);
        }
    }

    public void layoutContainer(Container target) {
        synchronized (target.getTreeLock()) {
            Insets insets = target.getInsets();
            int left = insets.left + getHgap();
            int room = target.getWidth() - left - insets.right - getHgap();
            boolean ltr = target.getComponentOrientation().isLeftToRight();
            int y = insets.top + getVgap();
            for (int i = 0; i < target.getComponentCount(); i++) {
                Component c = target.getComponent(i);
                if (!c.isVisible())
                    continue;
                Dimension d = c.getPreferredSize();
                int free = Math.max(0, room - d.width);
                int x;
                switch (getAlignment()) {
                case LEFT:
                    x = left;
                    break;
                case RIGHT:
                    x = left + free;
                    break;
                case LEADING:
                    x = ltr ? left : left + free;
                    break;
                case TRAILING:
                    x = ltr ? left + free : left;
                    break;
                default:
                    x = left + free / 2;
                }
                c.setBounds(x, y, d.width, d.height);
                y += d.height + getVgap();
            }
        }
    }
}
