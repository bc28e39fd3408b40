/*
 * Removes the selected row from a file descriptor table after the user confirms, with the row's
 * virtual path shown in the confirmation. If the table holds a single row and deleting the last
 * row is not allowed, it shows a notice and keeps the row. Nothing happens when no row is
 * selected.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Confirmation;
import com.elrorio.util.gui.tools.Notification;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

public final
class RemoveFileAction extends ContextAction
{
    private static final String actionName = xorToString(toXorChars(""));
    private static final String actionDescription = xorToString(toXorChars(""));
    private static final String confirmTitle = xorToString(toXorChars(""));
    private static final String confirmMessage = xorToString(toXorChars(""));
    private static final String emptyTitle = xorToString(toXorChars(""));
    private static final String emptyMessage = xorToString(toXorChars(""));

    private final JTable table;
    /**
     * When false, the table can never be emptied through this action.
     */
    private final boolean allowLastRow;


    public
    RemoveFileAction(EventContext context, JTable table, boolean allowLastRowDeletion)
    {
        super(context, actionName, actionDescription);
        Assert.notNull(table);
        this.table = table;
        allowLastRow = allowLastRowDeletion;
    }


    /**
     * The selected view index is passed to the model as it is, so it must match the model row, and
     * the model must be a FileDescriptorTableModel.
     */
    public
    void actionPerformed(ActionEvent event)
    {
        int currentRow = table.getSelectedRow();
        if (currentRow == -1)
            return;

        FileDescriptorTableModel model = (FileDescriptorTableModel)table.getModel();
        // Example: with one row and allowLastRow false, the notice is shown. With two rows, or
        // with allowLastRow true, the confirmation follows.
        if (model.getRowCount() == 1 && !allowLastRow)
        {
            showEmptyNotice();
            return;
        }
        if (confirmRemoval(model.getDescriptor(currentRow)))
            model.removeRow(currentRow);
    }


    private
    void showEmptyNotice()
    {
        Notification notification = new Notification(context, emptyTitle, emptyMessage);
        notification.show();
    }


    /**
     * Returns true only when the user confirms; the descriptor's path is passed to show.
     */
    private
    boolean confirmRemoval(VirtualFileDescriptor descriptor)
    {
        Confirmation confirmation = new Confirmation(context, confirmTitle, confirmMessage);
        return confirmation.show(descriptor.getPath());
    }

    /**
     * Only a one-char string is changed here, by XOR with 114.
     */
    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 114);
        }
        return chars;
    }

    /**
     * XORs each char in place with a key chosen by its index modulo 5: 97, 63, 127 and 119 for
     * remainders 0 to 3, and 114 for remainder 4. The result is interned.
     */
    private static String xorToString(char[] chars) {
        char[] a;
        int a2 = (a = chars).length;
        for (int i = 0; i < a2; ++i) {
            int n = i % 5;
            int n3 = i;
            int keyChar = 114;
            switch (n) {
                default: {
                    keyChar = 114;
                    break;
                }
                case 0: {
                    keyChar = 97;
                    break;
                }
                case 1: {
                    keyChar = 63;
                    break;
                }
                case 2: {
                    keyChar = 127;
                    break;
                }
                case 3: {
                    keyChar = 119;
                    break;
                }
            }
            a[n3] = (char)(a[n3] ^ keyChar);
        }
        return new String(chars).intern();
    }
}
