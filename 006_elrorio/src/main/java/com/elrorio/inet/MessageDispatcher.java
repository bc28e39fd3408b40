package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import com.elrorio.util.event.EventHandler;

/**
 * Tells the handlers of a session that a message was sent to the peer.
 */
public class MessageDispatcher extends SessionRequest {

    private final Command message;

    public MessageDispatcher(Session session, Command message) {
        super(session);
        this.message = message;
    }

    public Command getMessage() {
        return message;
    }

    /**
     * Only a notification: the handlers' results are not checked.
     */
    public void fire() {
        iterateHandlers();
    }

    /**
     * Handlers must implement the nested Handler, or the cast fails.
     */
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(MessageDispatcher event);
    }
}
