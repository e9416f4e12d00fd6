package com.borland.jbcl.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;

/**
 * Stand-in for Borland JBuilder's com.borland.jbcl.layout.VerticalFlowLayout (not to be had here):
 * lays the visible components out top to bottom at their preferred heights, filling the width.
 */
public class VerticalFlowLayout extends FlowLayout {

    public Dimension preferredLayoutSize(Container target) {
        return size(target, false);
    }

    public Dimension minimumLayoutSize(Container target) {
        return size(target, true);
    }

    Dimension size(Container target, boolean min) {
        Insets in = target.getInsets();
        int w = 0, h = 0;
        for (int i = 0; i < target.getComponentCount(); i++) {
            Component c = target.getComponent(i);
            if (c.isVisible()) {
                Dimension d = min ? c.getMinimumSize() : c.getPreferredSize();
                w = Math.max(w, d.width);
                h += d.height + getVgap();
            }
        }
        return new Dimension(w + in.left + in.right + 2 * getHgap(), h + getVgap() + in.top + in.bottom);
    }

    public void layoutContainer(Container target) {
        Insets in = target.getInsets();
        int w = target.getWidth() - in.left - in.right - 2 * getHgap();
        int y = in.top + getVgap();
        for (int i = 0; i < target.getComponentCount(); i++) {
            Component c = target.getComponent(i);
            if (c.isVisible()) {
                int h = c.getPreferredSize().height;
                c.setBounds(in.left + getHgap(), y, w, h);
                y += h + getVgap();
            }
        }
    }
}
