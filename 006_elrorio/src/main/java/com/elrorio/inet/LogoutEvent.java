package com.elrorio.inet;

import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventHandler;

/** Fired in a session when its logged-in account logs out (FTP REIN/QUIT, session end). */
public class LogoutEvent extends Event {

    public LogoutEvent(Session session) {
        super(session);
    }

    /**
     * The constructor only accepts a Session as context, so this cast holds.
     */
    public Session getSession() {
        return (Session) getContext();
    }

    public LogoutEvent fire() {
        iterateHandlers();
        return this;
    }

    /**
     * Same as fire().
     */
    public LogoutEvent dispatch() {
        return fire();
    }

    protected void accept(EventHandler handler) {
        ((LogoutHandler) handler).onLogout(this);
    }
}
