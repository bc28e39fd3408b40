/*
 * Opens a dialog on the service descriptor in the selected row of the service table. Unless the
 * user cancels, it puts the edited descriptor back into the same row of the table's model.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

/**
 * Edits the service selected in the domain's service table (RemoveServiceAction2 adds one, RemoveServiceAction deletes one).
 * Resource keys not known: blank.
 */
final class EditServiceAction extends ContextAction {

    private final JTable table;

    public EditServiceAction(EventContext context, JTable table) {
        super(context, "", "");
        Assert.notNull(table);
        this.table = table;
    }

    public void actionPerformed(ActionEvent event) {
        int row = table.getSelectedRow();
        // getSelectedRow gives -1 when no row is selected, so the action then does nothing.
        if (row == -1) {
            return;
        }
        ServiceTableModel model = (ServiceTableModel) table.getModel();
        ServiceDescriptorDialog dialog = new ServiceDescriptorDialog(context, model.getDescriptor(row));
        dialog.setVisible(true);
        // The dialog's answers are read only after setVisible returns and the dialog is disposed.
        // A cancel leaves the row as it was.
        dialog.dispose();
        if (dialog.isCanceled()) {
            return;
        }
        ServiceDescriptor descriptor = dialog.getServiceDescriptor();
        model.replaceDescriptor(row, descriptor);
    }
}
