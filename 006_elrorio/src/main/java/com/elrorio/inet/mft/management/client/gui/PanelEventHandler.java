/*
 * Event handler contract declaring one method that receives a TransferEvent.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventHandler;

public interface PanelEventHandler extends EventHandler {

    void handle(TransferEvent event);
}
