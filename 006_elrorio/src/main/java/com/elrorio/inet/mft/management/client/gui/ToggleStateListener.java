/*
 * Item listener that refills an account panel's restricted directory when a toggle becomes
 * selected.
 */
package com.elrorio.inet.mft.management.client.gui;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ToggleStateListener implements ItemListener {
    private final AccountPanel panel;

    ToggleStateListener(AccountPanel accountPanel) {
        this.panel = accountPanel;
    }

    @Override // java.awt.event.ItemListener
    public void itemStateChanged(ItemEvent itemEvent) {
        // 1 is ItemEvent.SELECTED, so a deselection does nothing.
        if (itemEvent.getStateChange() == 1) {
            AccountPanel.fillRestrictDirOf(this.panel);
        }
    }
}
