/*
 * Renders entries of a check box list: one check box is set up again on every call and returned
 * for each cell, taking its tick from a SelectableElement and its colours from the list.
 */
package com.elrorio.util.gui.tools;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * Shows a SelectableElement as a check box.
 */
public class SelectableElementRenderer extends JCheckBox implements ListCellRenderer {

    public Component getListCellRendererComponent(JList list, Object value, int index, boolean selected, boolean focused) {
        setText(String.valueOf(value));
        // A value that is not a SelectableElement shows unticked.
        setSelected(value instanceof SelectableElement && ((SelectableElement) value).isSelected());
        setEnabled(list.isEnabled());
        setBackground(selected ? list.getSelectionBackground() : list.getBackground());
        setForeground(selected ? list.getSelectionForeground() : list.getForeground());
        return this;
    }
}
