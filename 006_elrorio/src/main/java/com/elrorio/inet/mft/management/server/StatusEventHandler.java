/*
 * Callback contract for handlers notified of keystore status events.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

public interface StatusEventHandler extends EventHandler {
    void handleStatusEvent(KeyStoreEvent keystoreevent);
}
