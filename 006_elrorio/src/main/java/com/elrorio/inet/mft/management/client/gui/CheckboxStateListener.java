/*
 * Refreshes the WebDavConfigPanel language table when a checkbox becomes selected. Deselecting the
 * box does nothing.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class CheckboxStateListener implements ItemListener
{

    private final WebDavConfigPanel panel;


    public CheckboxStateListener(WebDavConfigPanel panel)
    {
        Assert.notNull(panel);
        this.panel = panel;
    }


    public void itemStateChanged(ItemEvent e)
    {
        if (e.getStateChange() == ItemEvent.SELECTED) {
            WebDavConfigPanel.refreshLanguageTable(panel);
        }
    }
}
