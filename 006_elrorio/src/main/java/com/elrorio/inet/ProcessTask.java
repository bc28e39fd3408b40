package com.elrorio.inet;

import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

/**
 * Fired in a line handler's context once a session's identification lines are exchanged: the protocol
 * bound there (the SSH transport) takes the session over.
 */
public class ProcessTask extends Event {

    private final Session session;

    public ProcessTask(EventContext context, Session session) {
        super(context);
        this.session = session;
    }

    public Session getSession() {
        return session;
    }

    public void execute() throws HandleException {
        iterateHandlers();
        // Throws HandleException when no handler took the session over, so an unbound protocol
        // shows up here.
        assertHandled();
    }

    /**
     * The cast throws ClassCastException for a handler that is not a ProcessTask.Handler.
     */
    protected void accept(EventHandler handler) {
        ((Handler) handler).handleRequest(this);
    }

    public interface Handler extends EventHandler {
        void handleRequest(ProcessTask task);
    }
}
