/*
 * Declares the callback through which a handler receives a MessageEvent.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventHandler;

public interface ServiceEventHandler4 extends EventHandler {

    public void handleServiceEvent(MessageEvent event);
}
