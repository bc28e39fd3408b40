package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handles the events that call it from their accept(): FlaggedDataCommand.
 */
public interface FlaggedDataHandler extends EventHandler {

    void handle(FlaggedDataCommand event);
}
