package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handles the events that call it from their accept(): ChannelStatusMessage.
 */
public interface WindowVisitor extends EventHandler {

    /**
     * Called once for each ChannelStatusMessage offered to this handler.
     */
    void visit(ChannelStatusMessage event);
}
