package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.gui.tools.LoadDataAction;

/**
 * Takes the logo file the user loaded into the HTTP configuration panel.
 */
final class LoadedDataHolder implements LoadDataAction.Receiver {

    private final HttpConfigurationPanel panel;

    LoadedDataHolder(HttpConfigurationPanel panel) {
        this.panel = panel;
    }

    /**
     * Hands the loaded bytes to the panel unchanged as its logo.
     */
    public void dataLoaded(byte[] data) {
        HttpConfigurationPanel.setLogoOf(panel, data);
    }
}
