/*
 * Enables or disables three actions on a TriggerListPanel whenever the table selection changes, so
 * that they are usable only while a row is selected.
 */
package com.elrorio.inet.mft.management.client.gui;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class SelectionEnabler implements ListSelectionListener {
    SelectionEnabler(TriggerListPanel panel) {
        owner = panel;
    }

    public void valueChanged(ListSelectionEvent event) {
        // getSelectedRow returns -1 when nothing is selected, so flag is true only with a
        // selection.
        boolean flag = TriggerListPanel.getTable(owner).getSelectedRow() != -1;
        TriggerListPanel.getDisableAction(owner).setEnabled(flag);
        TriggerListPanel.getMoveUpAction(owner).setEnabled(flag);
        TriggerListPanel.getMoveDownAction(owner).setEnabled(flag);
    }

    private final TriggerListPanel owner;
}
