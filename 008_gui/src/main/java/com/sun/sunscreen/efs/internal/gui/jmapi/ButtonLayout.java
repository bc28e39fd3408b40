/*
 * Gives every child of the container the same cell, the largest preferred width and height among
 * them, and places the cells left to right with GAP between them. The row is centered horizontally
 * and sits GAP below the top inset, and the minimum size equals the preferred size.
 */
package com.sun.sunscreen.efs.internal.gui.jmapi;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Lays the buttons of a button bar in one centered row, all as wide and high as the largest.
 */
public class ButtonLayout implements LayoutManager {

    private static final int GAP = 6;

    public void addLayoutComponent(String name, Component comp) {
    }

    public void removeLayoutComponent(Component comp) {
    }

    /**
     * Width and height are maximized separately, so they may come from different buttons; an empty
     * container gives 0 by 0.
     */
    private Dimension cell(Container parent) {
        Dimension d = new Dimension(0, 0);
        for (Component c : parent.getComponents()) {
            Dimension p = c.getPreferredSize();
            d.width = Math.max(d.width, p.width);
            d.height = Math.max(d.height, p.height);
        }
        return d;
    }

    public Dimension preferredLayoutSize(Container parent) {
        Insets in = parent.getInsets();
        Dimension d = cell(parent);
        int n = parent.getComponentCount();
        // Example: three buttons with an 80×25 cell and zero insets give 3*80 + 2*6 + 2*6 = 264
        // wide and 25 + 12 = 37 high.
        return new Dimension(n * d.width + Math.max(0, n - 1) * GAP + in.left + in.right + 2 * GAP,
                d.height + in.top + in.bottom + 2 * GAP);
    }

    public Dimension minimumLayoutSize(Container parent) {
        return preferredLayoutSize(parent);
    }

    public void layoutContainer(Container parent) {
        Insets in = parent.getInsets();
        Dimension d = cell(parent);
        int n = parent.getComponentCount();
        // Splits the leftover width evenly on both sides: a 300-wide container holding a 252-wide
        // row (3*80 + 2*6) puts the first button at x = 24.
        int x = in.left + (parent.getWidth() - in.left - in.right - (n * d.width + Math.max(0, n - 1) * GAP)) / 2;
        for (Component c : parent.getComponents()) {
            c.setBounds(x, in.top + GAP, d.width, d.height);
            x += d.width + GAP;
        }
    }
}
