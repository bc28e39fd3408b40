/*
 * Carries one message to the handlers bound for StatusEvent in its context. fire runs them through
 * iterateHandlers, and accept casts each handler to Handler, so only Handler implementations may
 * be bound to this type.
 */
package com.elrorio.util.gui.containers;

import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * A message for the status line of the client window.
 */
public class StatusEvent extends Event {

    private final String message;

    public StatusEvent(EventContext context, String message) {
        super(context);
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public void fire() {
        iterateHandlers();
    }

    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {

        void handle(StatusEvent event);
    }
}
