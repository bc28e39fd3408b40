/*
 * Keeps the move, edit and remove actions of an IpAccessRulePanel in step with the table's
 * selected row.
 */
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
        // With five rows and row 4 selected, move up is enabled but move down is disabled, since 4
        // is not below 4. With no selection (row -1), all four actions are disabled.
        IpAccessRulePanel.getMoveUpAction(owner).setEnabled(selection && row > 0);
        IpAccessRulePanel.getMoveDownAction(owner).setEnabled(selection & row < IpAccessRulePanel.getTable(owner).getRowCount() - 1);
        IpAccessRulePanel.getEditAction(owner).setEnabled(selection);
        IpAccessRulePanel.getRemoveAction(owner).setEnabled(selection);
    }
}
