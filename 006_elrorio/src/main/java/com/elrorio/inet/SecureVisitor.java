package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handles the events that call it from their accept(): PayloadCommand2.
 */
public interface SecureVisitor extends EventHandler {

    /**
     * Callback for each PayloadCommand2 offered to this handler.
     */
    void visit(PayloadCommand2 event);
}
