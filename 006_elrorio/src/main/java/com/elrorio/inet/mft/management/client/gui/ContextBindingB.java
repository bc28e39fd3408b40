package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventHandler;

/**
 * Handles a ResourceEvent: supplies the table row of a resource of its type.
 */
public interface ContextBindingB extends EventHandler {

    /**
     * Receives each ResourceEvent and supplies the row for a resource of its type.
     */
    void handle(ResourceEvent event);
}
