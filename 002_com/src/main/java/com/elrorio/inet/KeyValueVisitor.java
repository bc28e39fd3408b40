package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handles the events that call it from their accept(): KeyValueEvent.
 */
public interface KeyValueVisitor extends EventHandler {

    void visit(KeyValueEvent event);
}
