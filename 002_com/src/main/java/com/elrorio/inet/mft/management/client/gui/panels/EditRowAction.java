/*
 * Edits the selected row of a table backed by StringListTableModel through an input dialog and
 * rejects values already in the list. The row is taken out of the model before the dialog opens,
 * so the duplicate check does not match the row's own current value. On cancel the old value goes
 * back at the same index; on a unique new value that value is inserted there instead.
 */
package com.elrorio.inet.mft.management.client.gui.panels;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.resources.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

final class EditRowAction extends ContextAction {

    private final JTable table;

    private static final String[] strings = {
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")) };

    public EditRowAction(EventContext context, JTable table) {
        // Passes the second and first keys to ContextAction; the dialog title and the notification
        // use other keys.
        super(context, strings[1], strings[0]);
        Assert.notNull(table);
        this.table = table;
    }

    public void actionPerformed(ActionEvent e) {
        int row = table.getSelectedRow();
        // With no selection the table is left untouched.
        if (row == -1) return;

        // The table's model must be a StringListTableModel, or this cast throws
        // ClassCastException.
        StringListTableModel model = (StringListTableModel) table.getModel();
        String oldData = model.removeRow(row);

        InputDialogPanel panel = new InputDialogPanel(context, oldData);

        StandardDialog dialog = new StandardDialog(null, new StringResource(context, strings[3]).toString(), panel,
                context);
        dialog.setPacked(false);
        dialog.setSize(500, 230);

        String newData;
        // Repeats until the user cancels or enters a value not yet in the model; each duplicate
        // shows a notification naming the rejected value and then reopens the same dialog.
        while (true) {
            if (showDialog(dialog)) {
                model.insertRow(row, oldData);
                return;
            }

            newData = panel.getValue();
            if (model.containsRow(newData)) {
                new Notification(context, strings[2], strings[4], 0).show(newData);
            } else {
                break;
            }
        }

        model.insertRow(row, newData);
    }

    /**
     * Shows and then disposes the dialog, and returns true when it was cancelled; the caller then
     * restores the old row.
     */
    private boolean showDialog(StandardDialog dialog) {
        dialog.setVisible(true);
        dialog.dispose();
        return dialog.isCanceled();
    }

    // decodes the obfuscated string constants
    private static char[] toXorChars(String source) { char[] target = source.toCharArray(); if(target.length==1){ target[0]^=0x24;} return target; }
    private static String decodeString(char[] source) { char[] target = source; for(int i = 0, length = target.length; i < length; i++){ char ch = target[i]; switch(i % 5){ case 0: ch ^= 0x62; break; case 1: ch ^= 0x39; break; case 2: ch ^= 0x59; break; case 3: ch ^= 0x54; break; default : ch ^= 0x24; break;} target[i] = ch;} return new String(target).intern();}

}
