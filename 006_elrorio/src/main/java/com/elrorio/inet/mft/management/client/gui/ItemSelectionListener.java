package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Shows the texts of the language chosen in HttpConfigurationPanel's combo box
 * (CheckboxStateListener does the same for WebDavConfigPanel).
 */
class ItemSelectionListener implements ItemListener
{

    private final HttpConfigurationPanel panel;

    public ItemSelectionListener(HttpConfigurationPanel panel)
    {
        Assert.notNull(panel);
        this.panel = panel;
    }

    public void itemStateChanged(ItemEvent e)
    {
        // Only SELECTED events refresh. The DESELECTED event fired for the previous item is
        // ignored, so each change refreshes once.
        if (e.getStateChange() == ItemEvent.SELECTED) {
            HttpConfigurationPanel.refreshLanguageSelectionOf(panel);
        }
    }
}
