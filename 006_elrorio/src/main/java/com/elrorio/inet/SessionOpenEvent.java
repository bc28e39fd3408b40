package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Fired when an SFTP session has agreed on a protocol version; the registry of that version sets the session up.
 */
public class SessionOpenEvent extends SessionRequest {

    private final int id;

    public SessionOpenEvent(Session session, int id) {
        super(session);
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void fire() {
        iterateHandlers();
    }

    protected void accept(EventHandler handler) {
        ((Handler) handler).onSessionOpen(this);
    }

    public interface Handler extends EventHandler {
        void onSessionOpen(SessionOpenEvent event);
    }
}
