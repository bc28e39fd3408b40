package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

/**
 * Handles the event that calls it from its accept(): CertificateMapEvent (the key store's maps, KeystoreService).
 */
public interface CertificateMapEventHandler extends EventHandler {

    /**
     * Called with the event being handled.
     */
    void handleCertificateMap(CertificateMapEvent event);
}
