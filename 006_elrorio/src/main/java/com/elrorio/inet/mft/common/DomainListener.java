package com.elrorio.inet.mft.common;

import com.elrorio.util.event.EventHandler;

/**
 * Told when a domain is destroyed.
 */
public interface DomainListener extends EventHandler {

    /**
     * Receives the destroyed domain through the event, not through its context.
     */
    void handle(DomainDestroyedEvent event);
}
