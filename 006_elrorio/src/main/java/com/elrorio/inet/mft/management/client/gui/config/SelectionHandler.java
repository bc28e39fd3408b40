/*
 * Turns four of StringListPanel's actions on or off from the selected table row each time the
 * selection changes.
 */
package com.elrorio.inet.mft.management.client.gui.config;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Enables StringListPanel's move, edit and delete actions as its table selection changes.
 */
class SelectionHandler implements ListSelectionListener {
    private final StringListPanel owner;

    SelectionHandler(StringListPanel panel) {
        owner = panel;
    }

    public void valueChanged(ListSelectionEvent e) {
        int row = StringListPanel.getTable(owner).getSelectedRow();
        // With three rows, selecting row 0 disables the add action and row 2 disables the remove
        // action, while row 1 enables all four. No selection disables them all.
        boolean selected = row != -1;
        StringListPanel.getAddAction(owner).setEnabled(selected && row > 0);
        StringListPanel.getRemoveAction(owner).setEnabled(selected && row < StringListPanel.getTable(owner).getRowCount() - 1);
        StringListPanel.getMoveDownAction(owner).setEnabled(selected);
        StringListPanel.getSortAction(owner).setEnabled(selected);
    }
}
