package com.elrorio.inet;

import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Fired in a service's context when the service stops: every session bound there
 * (ConnectionEventContext) closes.
 */
public class ConnectionCleanupTask extends Event {

    public ConnectionCleanupTask(EventContext context) {
        super(context);
    }

    /**
     * Only notifies the handlers; nothing is asserted afterwards, so a context with no bound
     * sessions shuts down quietly.
     */
    public ConnectionCleanupTask execute() {
        iterateHandlers();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((Handler) handler).onShutdown(this);
    }

    public interface Handler extends EventHandler {
        void onShutdown(ConnectionCleanupTask event);
    }
}
