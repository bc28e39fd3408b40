package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.gui.tools.LoadDataAction;

/**
 * Takes the logo file the user loaded into the WebDAV configuration panel.
 */
final class LicenseRequestHandler implements LoadDataAction.Receiver {

    private final WebDavConfigPanel panel;

    LicenseRequestHandler(WebDavConfigPanel panel) {
        this.panel = panel;
    }

    /**
     * Hands the loaded bytes to the panel unchanged as its logo.
     */
    public void dataLoaded(byte[] data) {
        WebDavConfigPanel.setLogo(panel, data);
    }
}
