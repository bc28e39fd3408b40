package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handles the events that call it from their accept(): RangeCommand.
 */
public interface RangeHandler extends EventHandler {

    /**
     * Callback for each RangeCommand event offered to this handler.
     */
    void handleRange(RangeCommand event);
}
