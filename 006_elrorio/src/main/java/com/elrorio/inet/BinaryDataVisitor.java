package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handles the events that call it from their accept(): BinaryDataMessage2, BinaryDataRequest.
 */
public interface BinaryDataVisitor extends EventHandler {

    /**
     * Called from the accept() of each BinaryDataRequest that is given this handler.
     */
    void onBinaryDataRequest(BinaryDataRequest event);
}
