package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handles the events that call it from their accept(): HexDataEvent.
 */
public interface Bindable extends EventHandler {

    /**
     * Called from the accept() of each HexDataEvent that is given this handler.
     */
    void handle(HexDataEvent event);
}
