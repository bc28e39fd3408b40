/*
 * Keeps the edit, remove and refresh actions of a DomainResourcesPanel enabled only while its
 * table has a selected row. It disables all three when the selection becomes empty.
 */
package com.elrorio.inet.mft.management.client.gui;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class MonitorSelectionListener implements ListSelectionListener {

    private final DomainResourcesPanel panel;

    MonitorSelectionListener(DomainResourcesPanel panel) {
        this.panel = panel;
    }

    public void valueChanged(ListSelectionEvent e) {
        // getSelectedRow returns -1 when nothing is selected, which is the only case that disables
        // the actions.
        boolean itemSelected = DomainResourcesPanel.getTable(panel).getSelectedRow() != -1;
        DomainResourcesPanel.getEditAction(panel).setEnabled(itemSelected);
        DomainResourcesPanel.getRemoveAction(panel).setEnabled(itemSelected);
        DomainResourcesPanel.getRefreshAction(panel).setEnabled(itemSelected);
    }
}
