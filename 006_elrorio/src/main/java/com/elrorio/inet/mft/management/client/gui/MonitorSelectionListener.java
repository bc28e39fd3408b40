package com.elrorio.inet.mft.management.client.gui;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class MonitorSelectionListener implements ListSelectionListener {

    private final MonitorsPanel panel;

    MonitorSelectionListener(MonitorsPanel panel) {
        this.panel = panel;
    }

    public void valueChanged(ListSelectionEvent e) {
        boolean itemSelected = MonitorsPanel.getTable(panel).getSelectedRow() != -1;
        MonitorsPanel.getEditAction(panel).setEnabled(itemSelected);
        MonitorsPanel.getRemoveAction(panel).setEnabled(itemSelected);
        MonitorsPanel.getRunAction(panel).setEnabled(itemSelected);
    }
}
