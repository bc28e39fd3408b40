package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventHandler;

/**
 * Handles the events that call it from their accept(): LengthEvent.
 */
public interface LengthListener extends EventHandler {

    /**
     * Called by a LengthEvent's accept with that event.
     */
    void handle(LengthEvent event);
}
