package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handles the events that call it from their accept(): OffsetRequest.
 */
public interface OffsetVisitor extends EventHandler {

    /**
     * Called for each OffsetRequest whose accept() dispatches to this visitor.
     */
    void onOffsetRequest(OffsetRequest event);
}
