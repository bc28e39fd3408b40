package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handles the events that call it from their accept(): FileRangeCommand.
 */
public interface EventVisitor2 extends EventHandler {

    /**
     * FileRangeCommand passes itself here when its accept() runs with this handler.
     */
    void handle(FileRangeCommand event);
}
