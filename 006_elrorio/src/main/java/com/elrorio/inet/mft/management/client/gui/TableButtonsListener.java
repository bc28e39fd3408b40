package com.elrorio.inet.mft.management.client.gui;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class TableButtonsListener implements ListSelectionListener {

    private final IpAccessRulePanel owner;

    TableButtonsListener(IpAccessRulePanel owner) {
        this.owner = owner;
    }

    public void valueChanged(ListSelectionEvent listSelectionEvent) {
        int row = IpAccessRulePanel.getTable(owner).getSelectedRow();
        boolean selection = row != -1;
        IpAccessRulePanel.getAddAction(owner).setEnabled(selection && row > 0);
        IpAccessRulePanel.getEditAction(owner).setEnabled(selection & row < IpAccessRulePanel.getTable(owner).getRowCount() - 1);
        IpAccessRulePanel.getUpAction(owner).setEnabled(selection);
        IpAccessRulePanel.getDownAction(owner).setEnabled(selection);
    }
}
