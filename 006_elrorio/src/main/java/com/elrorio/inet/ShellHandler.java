package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handles the events that call it from their accept(): ShellRequest.
 */
public interface ShellHandler extends EventHandler {

    /**
     * Callback for each ShellRequest offered to this handler.
     */
    void handleShellRequest(ShellRequest event);
}
