package com.elrorio.inet.mft.management.client.gui;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class RowSelectionListener2 implements ListSelectionListener {
    private final Preferences owner;

    RowSelectionListener2(Preferences preferences) {
        owner = preferences;
    }

    public void valueChanged(ListSelectionEvent e) {
        boolean en = Preferences.getTable(owner).getSelectedRow() != -1;
        Preferences.getEditAction(owner).setEnabled(en);
        Preferences.getDeleteAction(owner).setEnabled(en);
    }

}
