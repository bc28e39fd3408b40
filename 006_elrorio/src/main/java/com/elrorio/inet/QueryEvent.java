package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

/**
 * A request to read the next message of a session; the session's protocol handler reads it and sets it here.
 */
public class QueryEvent extends SessionRequest {

    private Command message;

    public QueryEvent(Session session) {
        super(session);
    }

    public Command getMessage() {
        return message;
    }

    public void setMessage(Command message) {
        this.message = message;
        // Setting null still counts as handled, so getMessage() may be null after fire() returns.
        setHandled();
    }

    public QueryEvent fire() throws HandleException {
        iterateHandlers();
        // Throws HandleException when no protocol handler set a message.
        assertHandled();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(QueryEvent event);
    }
}
