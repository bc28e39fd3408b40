package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

/**
 * Handles the events that call it from their accept(): ServiceDescriptorEvent.
 */
public interface DescriptorEventHandler extends EventHandler {

    void handle(ServiceDescriptorEvent event);
}
