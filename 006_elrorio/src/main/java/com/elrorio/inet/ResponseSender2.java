package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Ends the session's running data transfer, if any (ABOR, QUIT, REIN, a new PORT/PASV), and waits until it
 * has stopped.
 */
public class ResponseSender2 extends SessionRequest {

    public ResponseSender2(Session session) {
        super(session);
    }

    public void dispatch() {
        // No handled check, so a session with no transfer running needs no handler to answer.
        iterateHandlers();
    }

    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(ResponseSender2 event);
    }
}
