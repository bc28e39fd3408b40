package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventHandler;

/**
 * Handler type that receives a CertificateRequestEvent, extending the base EventHandler.
 */
public interface ServiceEventHandler7
    extends EventHandler {
  public void handleEvent(CertificateRequestEvent event);
}
