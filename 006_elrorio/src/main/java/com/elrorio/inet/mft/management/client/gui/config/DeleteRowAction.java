/*
 * Deletes the selected row of a table backed by a StringListTableModel after the user confirms.
 * When nothing is selected, getSelectedRow returns -1 and the action does nothing. Otherwise the
 * removed text is passed to a Confirmation, and a declined answer puts it back at the same index.
 */
package com.elrorio.inet.mft.management.client.gui.config;

import com.elrorio.util.gui.tools.Confirmation;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

final class DeleteRowAction extends ContextAction {

    /**
     * Indexes 1 and 0 label the action through the superclass. Indexes 3 and 2 configure the
     * confirmation.
     */
    private static final String[] strings = {
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars(""))
    };

    private final JTable table;

    public DeleteRowAction(EventContext context, JTable table) {
        super(context, strings[1], strings[0]);
        Assert.notNull(table);
        this.table = table;
    }

    public void actionPerformed(ActionEvent event) {
        int selectedRowIndex = table.getSelectedRow();
        if (selectedRowIndex == -1) {
            return;
        }

        // The row is removed first and put back if the user does not confirm.
        StringListTableModel tableModel = (StringListTableModel) table.getModel();
        // The removed value is kept because it is both the confirmation argument and the text
        // reinserted on refusal.
        String selectedRow = tableModel.removeRow(selectedRowIndex);

        if (!confirmDelete(selectedRow)) {
            tableModel.insertRow(selectedRowIndex, selectedRow);
        }
    }

    /**
     * Returns the answer from Confirmation.show, with the row text passed as its message argument.
     */
    private boolean confirmDelete(String messageTemplate) {
        Confirmation confirmation = new Confirmation(context, strings[3], strings[2]);
        return confirmation.show(messageTemplate);
    }

    /**
     * XORs a single-character input with a fixed key. Any other length is left as is.
     */
    private static char[] encodeChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= '*';
        }
        return chars;
    }

    /**
     * XORs each character in place with one of five keys chosen by index mod 5, then interns the
     * result.
     */
    private static String decodeString(char[] array) {
        for (int i = 0, arrayLength = array.length; i < arrayLength; i++) {
            array[i] ^= i % 5 == 0
                    ? 109
                    : i % 5 == 1
                    ? 65
                    : i % 5 == 2
                    ? 73
                    : i % 5 == 3
                    ? 46
                    : '*';
        }
        return new String(array).intern();
    }
}
