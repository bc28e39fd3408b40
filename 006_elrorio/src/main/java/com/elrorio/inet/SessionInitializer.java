package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Fired by the web services (HTTP file manager, WebDAV) on a new web session once the session-created
 * RequestEvent went round: the parts that prepare a session take it. (WebDavService called it
 * SessionCreatedEvent.) Nothing in the code answers it yet.
 */
public class SessionInitializer extends SessionRequest {

    public SessionInitializer(Session session) {
        super(session);
    }

    public SessionInitializer execute() {
        // No handled check, so firing this with no handler registered is not an error.
        iterateHandlers();
        return this;
    }

    /**
     * The cast fails for a handler that is not a SessionInitializer.Handler.
     */
    protected void accept(EventHandler handler) {
        ((Handler) handler).initializeSession(this);
    }

    public interface Handler extends EventHandler {
        void initializeSession(SessionInitializer event);
    }
}
