package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

/**
 * Fired in the SFTP subsystem's context (VfsEventHandler) once the client's SSH_FXP_INIT is read, once
 * per protocol version from the client's downwards: the registry of that version (an
 * inet.SessionEventHandler) sets the session up and marks the event handled.
 */
public class SessionOpenEvent extends Event {

    private final Session session;
    private final int id;

    public SessionOpenEvent(EventContext context, Session session, int id) {
        super(context);
        // A null session fails at construction.
        Assert.notNull(session);
        this.session = session;
        this.id = id;
    }

    public Session getSession() {
        return session;
    }

    /** The protocol version tried. */
    public int getId() {
        return id;
    }

    /** HandleException when no registry serves this version. */
    public void execute() throws HandleException {
        iterateHandlers();
        // Callers try versions downwards; a HandleException here means no registry serves this
        // version, and the next lower one can be tried.
        assertHandled();
    }

    /**
     * Handlers must be SessionOpenEvent.Handler, or the cast throws.
     */
    protected void accept(EventHandler handler) {
        ((Handler) handler).onSessionOpen(this);
    }

    public interface Handler extends EventHandler {
        void onSessionOpen(SessionOpenEvent event);
    }
}
