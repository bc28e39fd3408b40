package com.elrorio.inet.mft.management.client.gui.config;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Shows the texts of the language chosen in TaggedPropertiesPanel's combo box.
 */
class PropertiesSelectionListener implements ItemListener {
    private final TaggedPropertiesPanel owner;

    PropertiesSelectionListener(TaggedPropertiesPanel panel) {
        owner = panel;
    }

    public void itemStateChanged(ItemEvent e) {
        // Only SELECTED events refresh. The DESELECTED event fired for the old item is ignored, so
        // each change refreshes once.
        if (e.getStateChange() == ItemEvent.SELECTED) {
            TaggedPropertiesPanel.refreshDetail(owner);
        }
    }
}
