package com.elrorio.inet.mft.management.client.gui;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Enables the reports section's edit and delete actions while a report is selected
 * (the listener DomainReportsPanel names stands nowhere under its own name).
 */
class ReportTableSelectionListener implements ListSelectionListener {
    private final DomainReportsPanel owner;

    ReportTableSelectionListener(DomainReportsPanel panel) {
        owner = panel;
    }

    public void valueChanged(ListSelectionEvent e) {
        boolean selected = DomainReportsPanel.getReportTable(owner).getSelectedRow() != -1;
        DomainReportsPanel.getEditAction(owner).setEnabled(selected);
        DomainReportsPanel.getDeleteAction(owner).setEnabled(selected);
    }
}
