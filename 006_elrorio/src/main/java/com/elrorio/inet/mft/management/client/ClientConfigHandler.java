/*
 * Event handler whose handle method receives a ClientConfigEvent.
 */
package com.elrorio.inet.mft.management.client;

import com.elrorio.util.event.EventHandler;

public interface ClientConfigHandler extends EventHandler {

    void handle(ClientConfigEvent event);
}
