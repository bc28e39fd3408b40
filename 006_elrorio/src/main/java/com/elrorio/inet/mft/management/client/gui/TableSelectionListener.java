/*
 * Enables its owner's edit, delete and refresh actions while the owner's table has a selected row,
 * and disables them when the selection is cleared.
 */
package com.elrorio.inet.mft.management.client.gui;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class TableSelectionListener implements ListSelectionListener {

    private final ViewFlags owner;

    TableSelectionListener(ViewFlags owner) {
        this.owner = owner;
    }

    public void valueChanged(ListSelectionEvent e) {
        // getSelectedRow returns -1 when no row is selected.
        boolean selected = ViewFlags.getTable(owner).getSelectedRow() != -1;
        ViewFlags.getEditAction(owner).setEnabled(selected);
        ViewFlags.getDeleteAction(owner).setEnabled(selected);
        ViewFlags.getRefreshAction(owner).setEnabled(selected);
    }

}
