package com.elrorio.inet.mft.management.client.gui;

import java.awt.CardLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JPanel;

class CardSwitchListener implements ItemListener {

    private final ResourceSelectionPanel owner;
    private final JPanel panel;

    CardSwitchListener(ResourceSelectionPanel owner, JPanel panel) {
        this.owner = owner;
        this.panel = panel;
    }

    public void itemStateChanged(ItemEvent event) {
        ((CardLayout) panel.getLayout()).show(panel, event.getItem().toString());
    }
}
