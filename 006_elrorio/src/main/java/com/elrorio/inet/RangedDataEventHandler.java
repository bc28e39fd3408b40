package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handles the events that call it from their accept(): RangedDataEvent.
 */
public interface RangedDataEventHandler extends EventHandler {

    /**
     * Callback for each RangedDataEvent offered to this handler.
     */
    void handle(RangedDataEvent event);
}
