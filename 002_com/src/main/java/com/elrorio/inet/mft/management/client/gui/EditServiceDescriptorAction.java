/*
 * Edits the service descriptor in the selected table row with a ServiceDialog, reopening the
 * dialog while the edited descriptor clashes with one the model already holds. The result is
 * written back with setDescriptorAt when it equals the original or is new to the
 * ServiceDescriptorTableModel. A clash shows a notification naming the descriptor. Cancelling at
 * any round leaves the row unchanged.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

final class EditServiceDescriptorAction extends ContextAction {

    private static final String actionName = decode(prepare(""));
    private static final String actionDescription = decode(prepare(""));
    private static final String editDialogTitle = decode(prepare(""));
    private static final String failureTitle = decode(prepare(""));

    private final JTable table;

    public EditServiceDescriptorAction(EventContext context, JTable table) {
        super(
            context,
            actionName,
            actionDescription
        );
        Assert.notNull(table);
        this.table = table;
    }

    public void actionPerformed(ActionEvent e) {
        // mode is read once. While it is 0, a clash reopens the same dialog; otherwise the loop
        // ends after one pass and the descriptor is stored after the message.
        int mode = ObfuscationState.mode;
        int row = table.getSelectedRow();
        // -1 means no row is selected, so the action does nothing.
        if (row == -1) {
            return;
        }
        ServiceDescriptorTableModel m = (ServiceDescriptorTableModel)table.getModel();
        ServiceDescriptor descriptor = m.getDescriptor(row);
        ServiceDialog dlg = new ServiceDialog(context, descriptor);
        ServiceDescriptor d;
        do {
            if (runDialog(dlg)) {
                return;
            }
            d = dlg.getDescriptor();
            // An unchanged descriptor is accepted even though the model contains it; any other
            // descriptor must not already be in the model.
            if (descriptor.equals(d) || !m.containsDescriptor(d)) {
                break;
            }
            showMessage(d);
        } while (mode == 0);
        m.setDescriptorAt(row, d);
    }

    private boolean runDialog(ServiceDialog dlg) {
        dlg.setVisible(true); dlg.dispose(); return dlg.isCanceled();
    }

    private void showMessage(ServiceDescriptor d) {
        new Notification(context, editDialogTitle, failureTitle).show(d);
    }

    private static char[] prepare(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 'P';
        }
        return chars;
    }

    // Restores a protected string constant with a repeating five-key XOR.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int mod = i % 5;
            chars[i] =
                (char) (chars[i] ^ (mod == 0 ? '!' : mod == 1 ? '7' : mod == 2 ? '~' :
                    mod == 3 ? '\036' : 'P'));
        }
        return new String(chars).intern();
    }

}
