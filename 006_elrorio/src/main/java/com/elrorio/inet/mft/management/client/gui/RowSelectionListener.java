/*
 * Enables the owner's add, edit, export and delete actions to match the selected row of the
 * owner's table.
 */
package com.elrorio.inet.mft.management.client.gui;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class RowSelectionListener implements ListSelectionListener {
    private final ResourcePanel owner;

    RowSelectionListener(ResourcePanel owner) {
        this.owner = owner;
    }

    public void valueChanged(ListSelectionEvent e) {
        int selectedIndex = ResourcePanel.getTable(owner).getSelectedRow();
        boolean enabled = selectedIndex != -1;
        // With 5 rows, selecting row 0 disables add and enables edit, row 4 enables add and
        // disables edit, and no selection (-1) disables all four.
        ResourcePanel.getAddAction(owner).setEnabled(enabled && selectedIndex > 0);
        ResourcePanel.getEditAction(owner).setEnabled(enabled &
          selectedIndex < ResourcePanel.getTable(owner).getRowCount() - 1);
        ResourcePanel.getExportAction(owner).setEnabled(enabled);

        ResourcePanel.getDeleteAction(owner).setEnabled(enabled);
    }
}
