package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handles the events that call it from their accept(): HostnameRequest.
 */
public interface HostnameRequestVisitor extends EventHandler {

    /**
     * Called for each HostnameRequest whose accept() dispatches to this visitor.
     */
    void onHostnameRequest(HostnameRequest event);
}
