/*
 * Enables the owner's edit and remove buttons only while its table has a selected row, using
 * static accessors on ProgramFlags.
 */
package com.elrorio.inet.mft.management.client.gui;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class SelectionButtonListener implements ListSelectionListener {

    private final ProgramFlags owner;

    SelectionButtonListener(ProgramFlags owner) {
        this.owner = owner;
    }

    public void valueChanged(ListSelectionEvent event) {
        // getSelectedRow returns -1 when no row is selected.
        boolean enable = ProgramFlags.getTable(this.owner).getSelectedRow() != -1;
        ProgramFlags.getEditButton(this.owner).setEnabled(enable);
        ProgramFlags.getRemoveButton(this.owner).setEnabled(enable);
    }

}
