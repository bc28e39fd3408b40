package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handles the events that call it from their accept(): StringParameterMessage.
 */
public interface ChannelVisitor2 extends EventHandler {

    /**
     * Called from the accept() of each StringParameterMessage that is given this handler.
     */
    void visit(StringParameterMessage event);
}
