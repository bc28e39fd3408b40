package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handles the events that call it from their accept(): CodedDataEvent.
 */
public interface UpAction extends EventHandler {

    /**
     * Called once for each CodedDataEvent offered to this handler.
     */
    void onCodedData(CodedDataEvent event);
}
