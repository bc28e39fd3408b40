package com.elrorio.inet.mft.management.client.gui;

import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class SelectionEnabler2 implements ListSelectionListener {

    /**
     * Table whose selection is watched.
     */
    private final JTable table;

    /**
     * Parent class instance.
     */
    private final FlaggedDataHandler owner;

    /**
     * Creates an instance of SelectionEnabler2.
     *
     * @param owner  parent class instance.
     * @param table  table whose selection is watched.
     */
    SelectionEnabler2(FlaggedDataHandler owner, JTable table) {
        this.owner = owner;
        this.table = table;
    }

    /**
     * Handles list selection changes.
     *
     * @param e  list selection event.
     */
    public void valueChanged(ListSelectionEvent e) {
        boolean enabled = table.getSelectedRow() != -1;
        FlaggedDataHandler.getDownAction(owner).setEnabled(enabled);
        FlaggedDataHandler.getRemoveAction(owner).setEnabled(enabled);
    }
}
