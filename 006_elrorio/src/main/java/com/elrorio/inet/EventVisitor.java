package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handles the events that call it from their accept(): StringEvent2.
 */
public interface EventVisitor extends EventHandler {

    /**
     * StringEvent2 passes itself here when its accept() runs with this handler.
     */
    void onStringEvent(StringEvent2 event);
}
