package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventHandler;

/**
 * Handles a GroupEvent.
 */
public interface GroupEventHandler extends EventHandler {

    void handle(GroupEvent event);
}
