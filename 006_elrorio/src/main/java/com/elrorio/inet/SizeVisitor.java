package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handles the events that call it from their accept(): SizeRequest.
 */
public interface SizeVisitor extends EventHandler {

    /**
     * Callback for each SizeRequest offered to this handler.
     */
    void onSizeRequest(SizeRequest event);
}
