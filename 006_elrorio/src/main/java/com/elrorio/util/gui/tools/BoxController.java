/*
 * Listens to every box of both groups. When one box becomes selected, every box of the other group
 * is deselected, so selected boxes never span both groups.
 */
package com.elrorio.util.gui.tools;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;

/**
 * Two groups of check boxes that exclude each other: selecting a box of one group clears the other group.
 */
public class BoxController implements ItemListener {

    private final JCheckBox[] first;

    private final JCheckBox[] second;

    public BoxController(JCheckBox[] first, JCheckBox[] second) {
        this.first = first;
        this.second = second;
        for (int i = 0; i < first.length; i++)
            first[i].addItemListener(this);
        for (int i = 0; i < second.length; i++)
            second[i].addItemListener(this);
    }

    public void itemStateChanged(ItemEvent e) {
        // Deselection events, including those raised by the loop below, are ignored, so clearing
        // the other group does not recurse.
        if (e.getStateChange() != ItemEvent.SELECTED) return;
        // Any source not found by identity in first is taken as part of second, and first is
        // cleared.
        JCheckBox[] other = contains(first, e.getSource()) ? second : first;
        for (int i = 0; i < other.length; i++)
            other[i].setSelected(false);
    }

    private static boolean contains(JCheckBox[] boxes, Object box) {
        for (int i = 0; i < boxes.length; i++)
            if (boxes[i] == box) return true;
        return false;
    }
}
