/*
 * Callback contract for handlers that receive service removal requests.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

public interface ConfigEventHandler extends EventHandler {
    void handleConfigEvent(ServiceRemoveRequest request);
}
