/*
 * Notifies listeners of this event: fire() delegates to the base class's iterateHandlers, and
 * accept() casts each handler it is given to Handler, so a handler of any other type causes a
 * ClassCastException.
 */
package com.elrorio.util.application;

import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class ApplicationDisposedEvent extends Event {

    public static int disposedCount;

    public ApplicationDisposedEvent(EventContext context) {
        super(context);
    }

    public void fire() {
        iterateHandlers();
    }

    protected void accept(EventHandler handler) {
        ((Handler)handler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(ApplicationDisposedEvent event);
    }
}
