package com.elrorio.inet.mft.common;

import com.elrorio.util.event.EventHandler;

/**
 * Told when its domain starts.
 */
public interface DomainStartable extends EventHandler {

    /**
     * Receives the started domain through the event, whose context it is.
     */
    void handle(DomainStartedEvent event);
}
