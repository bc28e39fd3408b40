package com.elrorio.inet;

import com.elrorio.util.event.Event;

/**
 * An event fired in a session.
 */
public abstract class SessionRequest extends Event {

    protected SessionRequest(Session session) {
        super(session);
    }

    public Session getSession() {
        // The cast holds because the only constructor passes a Session as the context.
        return (Session) context;
    }
}
