package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handles the events that call it from their accept(): RangeDataParameter.
 */
public interface RangeDataParameterHandler extends EventHandler {

    /**
     * Callback for each RangeDataParameter event offered to this handler.
     */
    void handle(RangeDataParameter event);
}
