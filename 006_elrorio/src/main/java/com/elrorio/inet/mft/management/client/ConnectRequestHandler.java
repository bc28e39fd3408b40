/*
 * Receives ConnectRequestEvent; a handler answers by calling setBinding with a session.
 */
package com.elrorio.inet.mft.management.client;

import com.elrorio.util.event.EventHandler;

public interface ConnectRequestHandler extends EventHandler {

    void handleConnectRequest(ConnectRequestEvent event);
}
