package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventHandler;

/**
 * Handles a ResourcesEvent (supplies a domain's resource descriptors).
 */
public interface ResourcesListener extends EventHandler {

    void handle(ResourcesEvent event);
}
