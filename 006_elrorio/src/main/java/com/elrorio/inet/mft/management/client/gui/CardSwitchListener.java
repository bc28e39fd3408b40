/*
 * Shows, in a CardLayout panel, the card whose name is the string form of the item whose state
 * changed.
 */
package com.elrorio.inet.mft.management.client.gui;

import java.awt.CardLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JPanel;

class CardSwitchListener implements ItemListener {

    private final ResourceSelectorPanel owner;
    private final JPanel panel;

    CardSwitchListener(ResourceSelectorPanel owner, JPanel panel) {
        this.owner = owner;
        this.panel = panel;
    }

    /**
     * ItemListener is notified on both selection and deselection, so this runs for each. The
     * panel's layout must be a CardLayout or the cast throws.
     */
    public void itemStateChanged(ItemEvent event) {
        ((CardLayout) panel.getLayout()).show(panel, event.getItem().toString());
    }
}
