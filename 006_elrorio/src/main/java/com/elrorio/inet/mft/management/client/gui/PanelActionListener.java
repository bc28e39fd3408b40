/*
 * Calls the static DescriptorPanel.refreshState for the owning panel on every action event,
 * ignoring what the event contains.
 */
package com.elrorio.inet.mft.management.client.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PanelActionListener implements ActionListener {

    private final DescriptorPanel owner;

    PanelActionListener(DescriptorPanel owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent event) {
        DescriptorPanel.refreshState(owner);
    }
}
