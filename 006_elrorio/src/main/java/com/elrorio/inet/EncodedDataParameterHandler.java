package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handles the events that call it from their accept(): EncodedDataParameter.
 */
public interface EncodedDataParameterHandler extends EventHandler {

    /**
     * Called with each EncodedDataParameter whose accept() reaches this handler.
     */
    void handle(EncodedDataParameter event);
}
