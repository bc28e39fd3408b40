package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handles the events that call it from their accept(): PlainMessage.
 */
public interface ArgumentHandler extends EventHandler {

    /**
     * Called from the accept() of each PlainMessage that is given this handler.
     */
    void plainMessageReceived(PlainMessage event);
}
