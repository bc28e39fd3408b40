/*
 * Swing action that moves the selected row of a JTable up one place through the table's model. The
 * model must implement RowList, or the constructor fails with a ClassCastException. After the
 * move, the selection is set to the index that moveUp returns, so it follows the row. When built
 * with listen set, the action registers as the table's selection listener and is enabled only
 * while a row other than the first is selected.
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

public final class MoveUpAction2
        extends ContextAction
        implements ListSelectionListener {
    private static final String description;
    private static final String actionName;
    private final JTable table;
    private final RowList rowList;

    /**
     * Only single-character input is XORed here; longer strings are transformed by xorToString
     * alone.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 't';
        }
        return chars;
    }

    /**
     * XORs each char in place with a key chosen by index mod 5 and returns the interned string.
     */
    private static String xorToString(char[] chars) {
        for (int i = 0; chars.length > i; i++) {
            char c = chars[i];
            int key;
            switch (i % 5) {
                case 0:
                    key = 't';
                    break;
                case 1:
                    key = 'f';
                    break;
                case 2:
                    key = '*';
                    break;
                case 3:
                    key = 'N';
                    break;
                default:
                    key = 't';
            }
            chars[i] = (char) (c ^ key);
        }
        return new String(chars).intern();
    }

    public MoveUpAction2(EventContext context, JTable table) {
        this(context, table, false);
    }

    /**
     * Without listen, this class never updates the enabled state, so the caller must manage it.
     */
    public MoveUpAction2(EventContext context, JTable table, boolean listen) {
        super(context, actionName, description);
        Assert.notNull(table);
        this.table = table;
        this.rowList = (RowList) this.table.getModel();
        if (listen) {
            this.table.getSelectionModel().addListSelectionListener(this);
            // Sets the initial state, because no selection event has fired yet.
            this.updateEnabled();
        }
    }

    public void actionPerformed(ActionEvent e) {
        int selected = this.table.getSelectedRow();
        int up = this.rowList.moveUp(selected);
        this.table.getSelectionModel().setSelectionInterval(up, up);
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
        this.updateEnabled();
    }

    private void updateEnabled() {
        int selected = this.table.getSelectedRow();
        // getSelectedRow returns -1 when nothing is selected, and row 0 cannot move up: a
        // selection of 3 enables the action, while 0 or -1 disables it.
        this.setEnabled(selected != -1 && selected > 0);
    }

    static {
        description = xorToString(toXorChars(""));
        actionName = xorToString(toXorChars(""));
    }
}
