/*
 * A context action that asks the user for one string in a dialog built around InputDialogPanel and
 * appends it to the StringListTableModel behind a given JTable. If the entered text is already a
 * row of the model, a notification shows it and, while SaveAction.flag was zero when the action
 * started, the dialog is shown again. Cancelling at any point returns without touching the table.
 */
package com.elrorio.inet.mft.management.client.gui.panels;

import com.elrorio.util.gui.tools.Notification;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.resources.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

final class AddEntryAction extends ContextAction {
    private final JTable table;

    /**
     * Resource keys. Index 0 is the dialog title, 1 and 2 go to the duplicate notification, and 3
     * and 4 go to the ContextAction constructor.
     */
    private static final String[] str = { xorToString(toXorChars("")), xorToString(toXorChars("")),
            xorToString(toXorChars("")), xorToString(toXorChars("")), xorToString(toXorChars("")) };

    public AddEntryAction(EventContext context, JTable table) {
        super(context, str[3], str[4]);
        // actionPerformed later casts this table's model to StringListTableModel, so the table
        // must be backed by one.
        Assert.notNull(table);
        this.table = table;
    }

    public void actionPerformed(ActionEvent event) {
        // Read once per action run. The loop's exit test uses this snapshot, so changing
        // SaveAction.flag while the dialog is open does not affect the current run.
        int flag = SaveAction.flag;
        InputDialogPanel inputPanel = new InputDialogPanel(context);
        StandardDialog dialog = new StandardDialog(null,
                new StringResource(context,
                        str[0]).toString(), inputPanel, context);
        // Packing is turned off so that the fixed 500 by 230 size is kept.
        dialog.setPacked(false);
        dialog.setSize(500, 230);
        String value;
        StringListTableModel model;
        // Show the dialog again while the entered value is already in the table
        do {
            if(showAndCheckCancel(dialog)) {
                return;
            }

            value = inputPanel.getValue();
            model = (StringListTableModel) table.getModel();
            // Example: the model holds "a" and the user enters "a", so the notification appears
            // and, with flag 0, the dialog reopens. Entering "b" then breaks out of the loop and
            // "b" is added.
            if(!model.containsRow(value)) {
                break;
            }
            new Notification(context, str[1], str[2], 0).show(value);
        } while(flag == 0);
        model.addRow(value);
    }

    /**
     * Shows the dialog, disposes it once setVisible returns, then reports whether the user
     * cancelled. The caller's loop reshows the same dialog object on the next pass.
     */
    private boolean showAndCheckCancel(StandardDialog dialog) {
        dialog.setVisible(true);
        dialog.dispose();
        boolean canceled = dialog.isCanceled();
        return canceled;
    }

    /**
     * Only a one-character input is changed, by XOR with a fixed constant. Input of any other
     * length passes through unchanged to xorToString.
     */
    private static char[] toXorChars(String in) {
        char[] charArray = in.toCharArray();
        if (charArray.length == 1)
            charArray[0] = (char) (charArray[0] ^ 52);
        return charArray;
    }
    /**
     * Each character is XORed in place with one of five constants chosen by its index modulo 5.
     * For example, index 7 gives 7 % 5 == 2 and takes the first branch. The result is interned.
     */
    private static String xorToString(final char[] decodeChars) {
        final int size = decodeChars.length;
        char[] array = decodeChars;
        for (int i = 0; i < size; i++) {
            array[i] = (char) (array[i] ^ ((i % 5 == 2) ? 126 : ((i % 5 == 0) ? 73 : ((i % 5 == 1) ? 54 : ((i % 5 == 3) ? 95 : 52)))));
        }
        return new String(array).intern();
    }
}
