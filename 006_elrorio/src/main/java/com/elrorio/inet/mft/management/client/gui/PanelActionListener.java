package com.elrorio.inet.mft.management.client.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PanelActionListener implements ActionListener {

    private final ActionOwner owner;

    PanelActionListener(ActionOwner owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent event) {
        ActionOwner.refreshState(owner);
    }
}
