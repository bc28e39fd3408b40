package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventHandler;

/**
 * Handles a ResourceSelectEvent: supplies the editor panel of a resource's type.
 */
public interface ResourceEventHandler extends EventHandler {

    void handleEvent(ResourceSelectEvent event);
}
