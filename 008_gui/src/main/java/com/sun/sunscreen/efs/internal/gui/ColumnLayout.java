/*
 * Lays out a container as one vertical column. Each component, in container order, gets its
 * preferred height with GAP pixels below it, and its width is capped at the space inside the
 * insets.
 */
package com.sun.sunscreen.efs.internal.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

import com.sun.sunscreen.efs.internal.gui.jmapi.LAYOUT_ALIGNMENT;

/**
 * Stacks the components top to bottom at their preferred sizes, each centered across the column
 * (LAYOUT_ALIGNMENT.CENTER) or set at its left edge.
 */
public class ColumnLayout implements LayoutManager {

    private static final int GAP = 5;
    private final int alignment;

    public ColumnLayout(int alignment) {
        this.alignment = alignment;
    }

    /**
     * These are no-ops because every pass reads parent.getComponents() directly; constraint names
     * are ignored.
     */
    public void addLayoutComponent(String name, Component comp) {
    }

    public void removeLayoutComponent(Component comp) {
    }

    public Dimension preferredLayoutSize(Container parent) {
        Insets in = parent.getInsets();
        Dimension d = new Dimension(0, 0);
        for (Component c : parent.getComponents()) {
            Dimension p = c.getPreferredSize();
            d.width = Math.max(d.width, p.width);
            // A gap follows every component, the last one included: heights 20 and 30 with no
            // insets give a preferred height of 60.
            d.height += p.height + GAP;
        }
        return new Dimension(d.width + in.left + in.right, d.height + in.top + in.bottom);
    }

    public Dimension minimumLayoutSize(Container parent) {
        return preferredLayoutSize(parent);
    }

    public void layoutContainer(Container parent) {
        Insets in = parent.getInsets();
        int width = parent.getWidth() - in.left - in.right;
        int y = in.top;
        for (Component c : parent.getComponents()) {
            Dimension p = c.getPreferredSize();
            int w = Math.min(p.width, width);
            // Centering splits the leftover width: 200 pixels inside the insets and a 60-pixel
            // component put the component 70 pixels from the left inset.
            int x = in.left + (alignment == LAYOUT_ALIGNMENT.CENTER ? (width - w) / 2 : 0);
            c.setBounds(x, y, w, p.height);
            y += p.height + GAP;
        }
    }
}
