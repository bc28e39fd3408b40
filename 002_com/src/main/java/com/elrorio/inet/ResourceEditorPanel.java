package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handles the events that call it from their accept(): SizedCommand.
 */
public interface ResourceEditorPanel extends EventHandler {

    /**
     * SizedCommand's accept() calls this with itself as the argument.
     */
    void handle(SizedCommand event);
}
