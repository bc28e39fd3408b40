/*
 * Event handler contract declaring one method that receives a ConnectionEvent.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventHandler;

public interface ActionEventHandler extends EventHandler {

    void handle(ConnectionEvent event);
}
