package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.resources.ResourceDescriptor;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

/**
 * Edits the virtual file selected in ResourcePanel's table (BrowseFileAction adds one).
 * 002's EditResourceAction at this path is another class (a resource-descriptor action) and stays out.
 */
final class EditResourceAction extends ContextAction {

    /** resource keys of name and description (hidden, left blank) */
    private static final String nameKey = "";
    private static final String descriptionKey = "";

    private final JTable table;
    private final ResourceDescriptor[] descriptors;

    public EditResourceAction(EventContext context, JTable table, ResourceDescriptor[] descriptors) {
        super(context, nameKey, descriptionKey);
        Assert.notNull(table);
        this.table = table;
        Assert.notNull(descriptors);
        this.descriptors = descriptors;
    }

    public void actionPerformed(ActionEvent e) {
        int row = table.getSelectedRow();
        if (row == -1) {
            return;
        }
        DescriptorTableModel model = (DescriptorTableModel) table.getModel();
        VirtualFileDescriptor descriptor = model.getDescriptor(row);
        FileSelectionDialog dialog = new FileSelectionDialog(context, descriptor, descriptors);
        dialog.setVisible(true);
        dialog.dispose();
        if (dialog.isCanceled()) {
            return;
        }
        model.setDescriptor(row, dialog.getSelectedDescriptor());
    }
}
