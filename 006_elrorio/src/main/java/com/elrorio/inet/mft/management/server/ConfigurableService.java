package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

/**
 * Handles the events that call it from their accept(): AuthTimeoutEvent.
 */
public interface ConfigurableService extends EventHandler {

    /**
     * Called with the event being handled.
     */
    void configureAuthTimeout(AuthTimeoutEvent event);
}
