/*
 * Moves the selected table row one place down through the table's model, which must be a RowList.
 * The row at the index that moveDown returns is then selected, so the selection follows the moved
 * row. When built with enabling set, the action listens to the table's selection. It then stays
 * enabled only while some row other than the last is selected.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.RowList;

import java.awt.event.ActionEvent;

import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public final class MoveDownAction extends ContextAction implements ListSelectionListener {

    private static final String name = xorToString(toXorChars(""));
    private static final String description = xorToString(toXorChars(""));

    private final JTable table;
    private final RowList rowList;

    public MoveDownAction(EventContext context, JTable table) {
        // Without enabling, the enabled state is never updated from the selection.
        this(context, table, false);
    }

    public MoveDownAction(EventContext context, JTable table, boolean enabling) {
        super(context, name, description);
        Assert.notNull(table);
        this.table = table;
        // The cast throws ClassCastException if the table's model is not a RowList.
        rowList = (RowList) this.table.getModel();
        if (enabling) {
            this.table.getSelectionModel().addListSelectionListener(this);
            // This sets the starting state from the current selection before any selection event
            // arrives.
            updateEnabled();
        }
    }

    public void actionPerformed(ActionEvent e) {
        int i = table.getSelectedRow();
        // moveDown returns the row's new index, which the next line selects as a one-row interval.
        int idx = rowList.moveDown(i);
        table.getSelectionModel().setSelectionInterval(idx, idx);
    }

    public void valueChanged(ListSelectionEvent e) {
        // Every selection change re-runs the enable check.
        updateEnabled();
    }

    private void updateEnabled() {
        int idx = table.getSelectedRow();
        // For example, with 4 rows, selected indexes 0 to 2 enable the action, while index 3 (the
        // last row) or -1 (no selection) disables it.
        setEnabled(idx != -1 && idx < table.getRowCount() - 1);
    }

    // Single-character strings get an extra XOR before the cyclic key is applied.
    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            // Only one-character input takes this extra XOR before the cyclic pass.
            chars[0] = (char) (chars[0] ^ 28);
        }
        return chars;
    }

    // XORs every character with a five-value cyclic key.
    private static String xorToString(char[] valueChars) {
        for (int i = 0, len = valueChars.length; i < len; i++) {
            int val;
            switch (i % 5) {
                case 0: val = 22; break;
                case 1: val = 27; break;
                case 2: val = 118; break;
                case 3: val = 92; break;
                default: val = 28;
            }
            // The key value is chosen by i % 5, so index 9 uses the fifth value, the same one
            // applied above to single characters.
            valueChars[i] = (char) (valueChars[i] ^ val);
        }
        return new String(valueChars).intern();
    }

}
