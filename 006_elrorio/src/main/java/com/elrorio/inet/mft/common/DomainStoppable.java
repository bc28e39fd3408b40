package com.elrorio.inet.mft.common;

import com.elrorio.util.event.EventHandler;

/**
 * Told when its domain stops.
 */
public interface DomainStoppable extends EventHandler {

    /**
     * Counterpart of DomainStartable; the event's context is the stopped domain.
     */
    void handle(DomainStoppedEvent event);
}
