/*
 * Keeps a DomainReportsPanel's edit and delete actions enabled only while its report table has a
 * selected row, checking again on every selection change; getSelectedRow returns -1 when nothing
 * is selected.
 */
package com.elrorio.inet.mft.management.client.gui;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class RowSelectionListener2 implements ListSelectionListener {
    private final DomainReportsPanel owner;

    RowSelectionListener2(DomainReportsPanel preferences) {
        owner = preferences;
    }

    public void valueChanged(ListSelectionEvent e) {
        boolean en = DomainReportsPanel.getReportTable(owner).getSelectedRow() != -1;
        DomainReportsPanel.getEditAction(owner).setEnabled(en);
        DomainReportsPanel.getDeleteAction(owner).setEnabled(en);
    }

}
