package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

/**
 * Handles the events that call it from their accept(): EmailServiceConfigurationEvent.
 */
public interface ServiceEventSource extends EventHandler {

    /**
     * Every handler registered for EmailServiceConfigurationEvent must implement this.
     */
    void onEmailServiceConfigurationEvent(EmailServiceConfigurationEvent event);
}
