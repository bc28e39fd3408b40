package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Fired by a session when it has closed; the parts bound to it let go of it (ConnectionListener).
 */
public class BindingEvent extends SessionRequest {

    public BindingEvent(Session session) {
        super(session);
    }

    public void fire() {
        iterateHandlers();
    }

    /**
     * Every handler registered for this event must be a ConnectionListener, or the cast fails.
     */
    protected void accept(EventHandler handler) {
        ((ConnectionListener) handler).handle(this);
    }
}
