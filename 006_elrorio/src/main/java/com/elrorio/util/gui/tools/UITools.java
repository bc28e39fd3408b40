package com.elrorio.util.gui.tools;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

/**
 * Layout helpers of the admin GUI (look and feel guideline spacing: 12 pixels around, 5 between).
 */
public final class UITools {

    /**
     * Pixels between neighbouring components.
     */
    private static final int GAP = 5;

    /**
     * Pixels of the outer border and of a button's left and right margin.
     */
    private static final int MARGIN = 12;

    private UITools() {
    }

    /** The empty border around dialog content. */
    public static Border createRecommendedBorder() {
        return BorderFactory.createEmptyBorder(MARGIN, MARGIN, MARGIN, MARGIN);
    }

    /** A row of buttons of equal width, aligned as SwingConstants.LEFT, CENTER or RIGHT. */
    public static JPanel createButtonsPanel(JButton[] buttons, int alignment) {
        // Widths are set before adding, since FlowLayout gives each button its preferred size.
        makeSameWidth(buttons);
        // Any alignment other than LEFT or CENTER, e.g. TRAILING, ends up right aligned.
        int align = alignment == SwingConstants.LEFT ? FlowLayout.LEFT
                : alignment == SwingConstants.CENTER ? FlowLayout.CENTER : FlowLayout.RIGHT;
        // No vertical gap, so the panel is only as high as the buttons.
        JPanel panel = new JPanel(new FlowLayout(align, GAP, 0));
        for (int i = 0; i < buttons.length; i++)
            panel.add(buttons[i]);
        return panel;
    }

    /** The components side by side. */
    public static JPanel createPanel(JComponent[] components) {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, GAP, 0));
        for (int i = 0; i < components.length; i++)
            panel.add(components[i]);
        return panel;
    }

    /** The components in one row, anchored as a GridBagConstraints anchor; with fill they share the width. */
    public static JPanel createHorizontalPanel(JComponent[] components, int anchor, boolean fill) {
        JPanel panel = new JPanel(new GridBagLayout());
        for (int i = 0; i < components.length; i++) {
            GridBagConstraints c = new GridBagConstraints();
            c.gridx = i;
            c.anchor = anchor;
            // Without fill the last cell takes all spare width, so the earlier components stay
            // together at the anchor; with fill all share it equally.
            c.weightx = fill || i == components.length - 1 ? 1 : 0;
            c.fill = fill ? GridBagConstraints.HORIZONTAL : GridBagConstraints.NONE;
            // The gap goes only left of the second and later components, so the row has no outer
            // margin.
            c.insets = new Insets(0, i == 0 ? 0 : GAP, 0, 0);
            panel.add(components[i], c);
        }
        return panel;
    }

    /** The components in one row, anchored west. */
    public static JPanel createHorizontalPanel(JComponent[] components, boolean fill) {
        return createHorizontalPanel(components, GridBagConstraints.WEST, fill);
    }

    /** An empty panel that stacks what is added to it. */
    public static JPanel createVerticalPanel() {
        return createVerticalPanel(new JComponent[0]);
    }

    /** The components one above the other. */
    public static JPanel createVerticalPanel(JComponent[] components) {
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        for (int i = 0; i < components.length; i++)
            panel.add(components[i]);
        return panel;
    }

    /** Gives the components the width of the widest. */
    public static void makeSameWidth(JComponent[] components) {
        // An empty array changes nothing.
        int width = 0;
        for (int i = 0; i < components.length; i++)
            width = Math.max(width, components[i].getPreferredSize().width);
        for (int i = 0; i < components.length; i++) {
            // Each keeps its own height; e.g. buttons 60 and 85 pixels wide both become 85.
            Dimension size = new Dimension(width, components[i].getPreferredSize().height);
            components[i].setPreferredSize(size);
            // The minimum is set too, so layouts that shrink to minimum size keep the widths
            // equal.
            components[i].setMinimumSize(size);
        }
    }

    /** Gives the buttons the guideline margin. */
    public static void setRecommendedMargin(JButton[] buttons) {
        for (int i = 0; i < buttons.length; i++)
            buttons[i].setMargin(new Insets(2, MARGIN, 2, MARGIN));
    }

    /** Keeps the component at its preferred size. */
    public static void fixComponentSize(JComponent component) {
        Dimension size = component.getPreferredSize();
        component.setMinimumSize(size);
        // BoxLayout stretches up to the maximum size, so setting it keeps the component from
        // growing.
        component.setMaximumSize(size);
    }
}
