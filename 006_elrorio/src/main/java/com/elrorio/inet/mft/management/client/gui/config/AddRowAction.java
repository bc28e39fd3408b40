/*
 * Lets the user add one string row to a table backed by a StringListTableModel. actionPerformed
 * shows a 500 by 230 input dialog around an InputPanel, reads the value and asks the model whether
 * it already exists. If it does, a notification is shown and the dialog opens again. A cancel
 * returns without touching the table.
 */
package com.elrorio.inet.mft.management.client.gui.config;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.windows.StandardDialog;
import com.elrorio.util.resources.StringResource;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

final class AddRowAction extends ContextAction {

    /**
     * The labels and resource keys are built once at class load. Indexes 4 and 3 go to the
     * superclass, 2 is the dialog title key, and 0 and 1 feed the duplicate notification.
     */
    private static final String[] strings = {
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars(""))
    };

    private final JTable table;

    public AddRowAction(EventContext context, JTable table) {
        super(context, strings[4], strings[3]);
        Assert.notNull(table);
        this.table = table;
    }

    public void actionPerformed(ActionEvent event) {
        InputPanel inputPanel = new InputPanel(context);
        StandardDialog inputDialog = new StandardDialog(null, new StringResource(context, strings[2]).toString(), inputPanel, context);
        // Packing is turned off so the explicit size set next is kept instead of the panel's
        // preferred size.
        inputDialog.setPacked(false);
        inputDialog.setSize(500, 230);

        String newRowValue;
        boolean rowExists;
        StringListTableModel tableModel;

        do {
            // The same dialog and panel are reused on every pass, so after a duplicate the text
            // field still holds the rejected text.
            boolean canceled = runDialog(inputDialog);

            if (canceled) {
                return;
            }

            newRowValue = inputPanel.getValue();
            // The cast throws ClassCastException if the table has any other model type.
            tableModel = (StringListTableModel) table.getModel();
            rowExists = tableModel.containsRow(newRowValue);

            if (rowExists) {
                new Notification(context, strings[0], strings[1], 0).show(newRowValue);
            }
        } while (rowExists && CommitAction.busy == 0);
        // This is reached only after a dialog pass that was not cancelled. The loop above exits
        // once containsRow is false or CommitAction.busy is non-zero.
        tableModel.addRow(newRowValue);
    }

    /**
     * Disposes the dialog once setVisible returns, then reports its cancel flag, which is read
     * after dispose.
     */
    private boolean runDialog(StandardDialog inputDialog) {
        inputDialog.setVisible(true);
        inputDialog.dispose();
        return inputDialog.isCanceled();
    }

    /**
     * XORs the character with a fixed key only when the input is exactly one character long. Any
     * other length is returned unchanged.
     */
    private static char[] encodeChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 'n';
        }
        return chars;
    }

    /**
     * XORs each character in place with one of five keys chosen by index mod 5, so indexes 0, 5
     * and 10 share the first key. It then interns the result.
     */
    private static String decodeString(char[] array) {
        for (int i = 0, arrayLength = array.length; i < arrayLength; i++) {
            array[i] ^= i % 5 == 0
                    ? 103
                    : i % 5 == 1
                    ? 52 : i % 5 == 2
                    ? 75 : i % 5 == 3
                    ? 3
                    : 'n';
        }
        return new String(array).intern();
    }
}
