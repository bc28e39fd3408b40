package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

/**
 * A request to send a message to the peer of a session; the session's protocol handler writes it.
 */
public class ReceivedEvent extends SessionRequest {

    private final Command message;

    public ReceivedEvent(Session session, Command message) {
        super(session);
        // No null check on message; handlers get it exactly as passed.
        this.message = message;
    }

    public Command getMessage() {
        return message;
    }

    public void fire() throws HandleException {
        iterateHandlers();
        // Throws HandleException when no protocol handler marked the send handled.
        assertHandled();
    }

    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(ReceivedEvent event);
    }
}
