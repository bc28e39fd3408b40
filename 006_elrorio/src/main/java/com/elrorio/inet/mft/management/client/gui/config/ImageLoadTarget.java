package com.elrorio.inet.mft.management.client.gui.config;

import com.elrorio.util.gui.tools.LoadDataAction;

/**
 * Takes the image file the user loaded into the selected entry of the tagged properties panel.
 */
final class ImageLoadTarget implements LoadDataAction.Receiver {

    private final TaggedPropertiesPanel panel;

    ImageLoadTarget(TaggedPropertiesPanel panel) {
        this.panel = panel;
    }

    public void dataLoaded(byte[] data) {
        TaggedPropertiesPanel.setImage(panel, data);
        // The detail view is refreshed after the image is stored, so it shows the new data.
        TaggedPropertiesPanel.refreshDetail(panel);
    }
}
