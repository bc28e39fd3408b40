/*
 * Lets the user change the text of the selected row in a table backed by a StringListTableModel.
 * With no selection the action does nothing. Otherwise the row is taken out of the model and the
 * user edits it in a prefilled 500 by 230 dialog. Duplicates of other rows trigger a notification
 * and reopen the dialog. Cancelling restores the old text, and accepting inserts the new text at
 * the original index.
 */
package com.elrorio.inet.mft.management.client.gui.config;

import com.elrorio.util.gui.tools.Notification;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.windows.StandardDialog;
import com.elrorio.util.resources.StringResource;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

final class EditRowAction extends ContextAction {

    private static final String[] strings = {
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars(""))
    };

    private final JTable table;

    public EditRowAction(EventContext context, JTable table) {
        // Indexes 0 and 1 go to the superclass, 2 is the dialog title key, and 4 and 3 feed the
        // duplicate notification.
        super(context, strings[0], strings[1]);
        Assert.notNull(table);
        this.table = table;
    }

    public void actionPerformed(ActionEvent event) {
        int selectedRowIndex = table.getSelectedRow();
        if (selectedRowIndex == -1) {
            return;
        }

        // The row is removed while editing so it is not reported as a duplicate of itself.
        StringListTableModel tableModel = (StringListTableModel) table.getModel();
        String selectedRow = tableModel.removeRow(selectedRowIndex);

        // The field is prefilled with the current row text, so the user edits the value rather
        // than retyping it.
        InputPanel inputPanel = new InputPanel(context, selectedRow);
        StandardDialog inputDialog = new StandardDialog(null, new StringResource(context, strings[2]).toString(), inputPanel, context);
        // Packing is turned off so the fixed size below is kept.
        inputDialog.setPacked(false);
        inputDialog.setSize(500, 230);

        String newRowValue;
        boolean rowExists;

        do {
            boolean canceled = runDialog(inputDialog);

            if (canceled) {
                // On cancel the original text returns to its old index, leaving the model as it
                // was before the action.
                tableModel.insertRow(selectedRowIndex, selectedRow);
                return;
            }

            newRowValue = inputPanel.getValue();
            // For example, with rows a, b, c and b being edited, the model holds a and c. Typing c
            // is flagged, while typing b or d is accepted.
            rowExists = tableModel.containsRow(newRowValue);

            if (rowExists) {
                new Notification(context, strings[4], strings[3], 0).show(newRowValue);
            }
        } while (rowExists && CommitAction.busy == 0);

        // The new value takes the original position rather than being appended, so row order is
        // preserved.
        tableModel.insertRow(selectedRowIndex, newRowValue);
    }

    /**
     * Disposes the dialog after setVisible returns, then reads its cancel flag.
     */
    private boolean runDialog(StandardDialog inputDialog) {
        inputDialog.setVisible(true);
        inputDialog.dispose();
        return inputDialog.isCanceled();
    }

    /**
     * XORs the character with a fixed key only when the input has length one.
     */
    private static char[] encodeChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 'i';
        }
        return chars;
    }

    /**
     * XORs each character in place with a key chosen by index mod 5, then interns the string.
     */
    private static String decodeString(char[] array) {
        for (int i = 0, arrayLength = array.length; i < arrayLength; i++) {
            array[i] ^= i % 5 == 0
                    ? 77
                    : i % 5 == 1
                    ? 4
                    : i % 5 == 2
                    ? 54
                    : i % 5 == 3
                    ? 57
                    : 'i';
        }
        return new String(array).intern();
    }
}
