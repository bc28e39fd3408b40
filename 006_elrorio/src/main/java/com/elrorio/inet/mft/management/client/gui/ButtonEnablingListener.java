/*
 * Keeps the delete and edit actions of a DomainPanel enabled only while its service table has a
 * selected row. getSelectedRow() returns -1 when nothing is selected, and that disables both
 * actions.
 */
package com.elrorio.inet.mft.management.client.gui;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class ButtonEnablingListener implements ListSelectionListener {

    private final DomainPanel owner;

    ButtonEnablingListener(DomainPanel owner) {
        this.owner = owner;
    }

    public void valueChanged(ListSelectionEvent event) {
        boolean enabled = DomainPanel.getServiceTable(owner).getSelectedRow() != -1;
        DomainPanel.getDeleteAction(owner).setEnabled(enabled);
        DomainPanel.getEditAction(owner).setEnabled(enabled);
    }
}
