package com.elrorio.util.gui.tools;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows each cell's text also as its tool tip (for values wider than the column).
 */
public class TooltipTableCellRenderer extends DefaultTableCellRenderer {

    public Component getTableCellRendererComponent(JTable table, Object value, boolean selected, boolean focused, int row, int column) {
        Component c = super.getTableCellRendererComponent(table, value, selected, focused, row, column);
        // Set on every call because one renderer serves all cells; a null value clears the tip so
        // no old text shows.
        setToolTipText(value == null ? null : value.toString());
        return c;
    }
}
