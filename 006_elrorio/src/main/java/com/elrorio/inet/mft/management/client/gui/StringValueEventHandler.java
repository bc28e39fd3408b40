package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventHandler;

/**
 * Handler for StringValueEvent.
 *
 */
public interface StringValueEventHandler extends EventHandler {

    /**
     * Handle event.
     *
     * @param event Event
     */
    void onServiceEvent(StringValueEvent event);

}
