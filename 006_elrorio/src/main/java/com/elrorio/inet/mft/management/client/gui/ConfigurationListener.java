/*
 * Forwards item changes from a component to the owning HttpConfigurationPanel, asking it to
 * refresh its language selection only when an item becomes selected; deselection events are
 * ignored.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ConfigurationListener implements ItemListener {
    private final HttpConfigurationPanel owner;

    public ConfigurationListener(HttpConfigurationPanel owner) {
        Assert.notNull(owner);
        this.owner = owner;
    }

    public void itemStateChanged(ItemEvent event) {
        if (event.getStateChange() == ItemEvent.SELECTED) {
            HttpConfigurationPanel.refreshLanguageSelectionOf(owner);
        }

    }
}
