package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

/**
 * Fired when a session's connection is up: the protocol handler bound to it starts the conversation.
 */
public class RequestEvent2 extends SessionRequest {

    public RequestEvent2(Session session) {
        super(session);
    }

    public void handle() throws HandleException {
        iterateHandlers();
        // Throws HandleException when no protocol handler is bound to start the conversation.
        assertHandled();
    }

    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(RequestEvent2 event);
    }
}
