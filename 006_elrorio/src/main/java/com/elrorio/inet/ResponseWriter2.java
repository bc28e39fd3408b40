/*
 * Passes a received identification line to the session's handlers, each called through
 * onCommandReceived.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Told when a session has received the peer's identification line.
 */
public class ResponseWriter2 extends SessionRequest {

    private final IdentificationString identification;

    public ResponseWriter2(Session session, IdentificationString identification) {
        super(session);
        this.identification = identification;
    }

    public IdentificationString getCommand() {
        return identification;
    }

    public void publish() {
        // Unlike the sequence events, this does not assert that a handler answered, so it
        // completes quietly when none is bound.
        iterateHandlers();
    }

    protected void accept(EventHandler handler) {
        ((Handler) handler).onCommandReceived(this);
    }

    public interface Handler extends EventHandler {
        void onCommandReceived(ResponseWriter2 event);
    }
}
