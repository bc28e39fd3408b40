/*
 * Enables the edit, remove and reset actions of a ServiceTablePanel only while its table has a
 * selected row. getSelectedRow() is -1 with no selection, and that disables all three.
 */
package com.elrorio.inet.mft.management.client.gui;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class SelectionEnablingListener implements ListSelectionListener {

    private final ServiceTablePanel owner;

    SelectionEnablingListener(ServiceTablePanel owner) {
        this.owner = owner;
    }

    public void valueChanged(ListSelectionEvent event) {
        boolean enabled = ServiceTablePanel.getTable(owner).getSelectedRow() != -1;
        ServiceTablePanel.getEditAction(owner).setEnabled(enabled);
        ServiceTablePanel.getRemoveAction(owner).setEnabled(enabled);
        ServiceTablePanel.getResetAction(owner).setEnabled(enabled);
    }
}
