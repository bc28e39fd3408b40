/*
 * A context action that moves the selected row of a table one place down through the table's
 * RowList model and keeps the moved row selected. When built with trackSelection, it listens to
 * the selection model and enables itself only when a row is selected and that row is not the last.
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

public final class MoveDownAction
        extends ContextAction
        implements ListSelectionListener {
    private final static String actionName;
    private final static String actionDescription;
    private final JTable table;
    private final RowList rowList;

    static {
        actionName = decode(toChars(""));
        actionDescription = decode(toChars(""));
    }

    public MoveDownAction(EventContext context, JTable table) {
        this(context, table, false);
    }

    public MoveDownAction(EventContext context, JTable table, boolean trackSelection) {
        super(context, actionName, actionDescription);
        Assert.notNull(table);
        this.table = table;
        // The table's model must implement RowList, or this cast throws ClassCastException at
        // construction.
        rowList = ((RowList) this.table.getModel());
        if (trackSelection) {
            this.table.getSelectionModel().addListSelectionListener(this);
            // Sets the starting enabled state, since no selection event arrives until the
            // selection changes.
            updateEnabled();
        }
    }

    public void actionPerformed(ActionEvent event) {
        int i = table.getSelectedRow();
        // moveDown returns the row's new index; reselecting it lets repeated clicks keep moving
        // the same row.
        int j = rowList.moveDown(i);
        table.getSelectionModel().setSelectionInterval(j, j);
    }

    public void valueChanged(ListSelectionEvent event) {
        updateEnabled();
    }

    private void updateEnabled() {
        int i = table.getSelectedRow();
        // Example: with 5 rows, rows 0 to 3 enable the action, while row 4 (the last) or no
        // selection (-1) disables it.
        setEnabled((i != -1) && (i < table.getRowCount() - 1));
    }

    // Removes the XOR mask from a string constant.
    private static String decode(char[] chars) {
        int m = chars.length;
        int j = m;
        char[] buffer = chars;
        // XOR key cycles through five values by character position, changing the array in place.
        for (int i = 0; i < j; i++) {
            chars = buffer;
            int k = i;
            int n = chars[k];
            switch (i % 5) {
                case 0:
                    m = 93;
                    break;
                case 1:
                    m = 124;
                    break;
                case 2:
                    m = 82;
                    break;
                case 3:
                    m = 73;
                    break;
                default:
                    m = 122;
            }
            chars[k] = ((char) (n ^ m));
        }
        return new String(buffer).intern();
    }

    /**
     * A lone character is XORed with 0x7A first; longer strings are untouched.
     */
    private static char[] toChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] = ((char) (chars[0] ^ 0x7A));
        }
        return chars;
    }
}
