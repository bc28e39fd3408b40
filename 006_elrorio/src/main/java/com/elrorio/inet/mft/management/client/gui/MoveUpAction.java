/*
 * Action that moves the selected row of a JTable up one place through the table's RowList model,
 * then selects the row at its new index. When enableOnSelection is set, it listens for selection
 * changes and enables itself only while a row other than the first is selected.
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

public final class MoveUpAction extends ContextAction implements ListSelectionListener {

    private static final String name = xorDecode(xorToChars(""));
    private static final String description = xorDecode(xorToChars(""));
    /**
     * The table's model must implement RowList; otherwise the cast in the constructor throws
     * ClassCastException.
     */
    private final JTable table;
    private final RowList rowList;

    public MoveUpAction(EventContext context, JTable table) {
        // This constructor adds no selection listener, so the enabled state is left to the caller.
        this(context, table, false);
    }

    public MoveUpAction(EventContext context, JTable table, boolean enableOnSelection) {
        super(context, name, description);

        Assert.notNull(table);
        this.table = table;
        rowList = (RowList) this.table.getModel();

        if (enableOnSelection) {
            this.table.getSelectionModel().addListSelectionListener(this);
            // Run once so the enabled state matches the current selection before any change event
            // arrives.
            updateEnabledState();
        }
    }

    public void actionPerformed(ActionEvent event) {
        int i = table.getSelectedRow();
        // The index returned by moveUp becomes the only selection; for example, if row 3 moves to
        // row 2, row 2 is selected, so repeated presses keep moving the same row.
        int j = rowList.moveUp(i);
        table.getSelectionModel().setSelectionInterval(j, j);
    }

    public void valueChanged(ListSelectionEvent listselectionevent) {
        updateEnabledState();
    }

    private void updateEnabledState() {
        int i = table.getSelectedRow();
        // getSelectedRow returns -1 when no row is selected, so requiring i greater than 0
        // excludes both no selection and row 0, which cannot move higher.
        setEnabled(i != -1 && i > 0);
    }

    /**
     * Only a one-character input is XORed; other input passes through.
     */
    private static char[] xorToChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 10;
        }
        return chars;
    }

    // Decodes an obfuscated string constant with a five-value rolling key.
    private static String xorDecode(char[] c) {
        // Characters are XORed in place with keys cycled by index modulo 5, and the result is
        // interned.
        int i = 0;
        for (int n = c.length; n > i; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 5;
                    break;
                case 1:
                    key = 37;
                    break;
                case 2:
                    key = 57;
                    break;
                case 3:
                    key = 7;
                    break;
                default:
                    key = 10;
                    break;
            }
            c[i] ^= key;
        }

        return new String(c).intern();
    }

}
