/*
 * Context action that removes the selected row of a DescriptorTableModel after the user confirms
 * with the row's path. It does nothing without a selection. Unless allowEmpty is set, it refuses
 * to remove the last remaining row and shows a notice instead.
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

public final class RemoveRowAction
    extends ContextAction
{

    private static final String name;
    private static final String description;
    private static final String confirmTitle;
    /**
     * Initialized at its declaration, which runs before the static block that fills the other
     * texts.
     */
    private static final String confirmMessage = decodeString(toXorChars(""));
    private static final String notifyTitle;
    private static final String notifyMessage;
    private final JTable table;
    private final boolean allowEmpty;

    public RemoveRowAction(EventContext context, JTable table, boolean allowEmpty)
    {
        super(context, name, description);
        Assert.notNull(table);
        this.table = table;
        this.allowEmpty = allowEmpty;
    }

    public void actionPerformed(ActionEvent event)
    {
        // The view index is passed to the model unchanged.
        int selectedRow = table.getSelectedRow();
        if(selectedRow == -1)
            return;
        DescriptorTableModel model = (DescriptorTableModel)table.getModel();
        // Last-row rule: with one row and allowEmpty false, only the notice appears. With two
        // rows, removal goes ahead once confirmed.
        if(model.getRowCount() == 1 && !allowEmpty)
        {
            showLastRowNotice();
            return;
        }
        VirtualFileDescriptor descriptor = model.getDescriptor(selectedRow);
        if(confirmRemove(descriptor))
            model.removeRow(selectedRow);
    }

    private void showLastRowNotice()
    {
        Notification notice = new Notification(context, notifyTitle, notifyMessage);
        notice.show();
    }

    private boolean confirmRemove(VirtualFileDescriptor descriptor)
    {
        Confirmation confirmation = new Confirmation(context, confirmTitle, confirmMessage);
        // The descriptor's path is passed to show, and a true result leads to removeRow.
        return confirmation.show(descriptor.getPath());
    }

    private static char[] toXorChars(String string)
    {
        char chars[] = string.toCharArray();
        if(chars.length == 1)
            chars[0] ^= 70;
        return chars;
    }

    /**
     * Index-modulo-5 XOR scheme with this class's keys; 70 serves both single chars and index 4.
     */
    private static String decodeString(char chars[])
    {
        for(int i = 0; i < chars.length; i++)
        {
            switch(i % 5)
            {
            case 2: // '\002'
                chars[i] ^= 96;
                break;

            case 1: // '\001'
                chars[i] ^= 81;
                break;

            case 4: // '\004'
                chars[i] ^= 70;
                break;

            case 3: // '\003'
                chars[i] ^= 33;
                break;

            default:
                chars[i] ^= 15;
                break;
            }
        }

        return (new String(chars)).intern();
    }

    static 
    {
        description = decodeString(toXorChars(""));
        name = decodeString(toXorChars(""));
        confirmTitle = decodeString(toXorChars(""));
        notifyMessage = decodeString(toXorChars(""));
        notifyTitle = decodeString(toXorChars(""));
    }
}
