/*
 * Reports a sign-in attempt, successful or not, together with the session it was made in. The four
 * addresses and ports for the base event are taken from that session's connection, so callers do
 * not pass them separately.
 */
package com.elrorio.inet.mft.transport.events;

import com.elrorio.inet.Session;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Fired when a user signs in, or fails to.
 */
public class UserLoginEvent extends AbstractTransportEvent {

    private final Session session;

    /**
     * This is the user name supplied with the attempt, kept apart from the session; it is only
     * stored here.
     */
    private final String username;

    private final boolean success;

    public UserLoginEvent(EventContext context, Session session, String username, boolean success) {
        // The arguments are evaluated before any field is set, so a null session or connection
        // throws NullPointerException before the event is built.
        super(context, session.getConnection().getLocalAddress(), session.getConnection().getLocalPort(),
                session.getConnection().getRemoteAddress(), session.getConnection().getRemotePort());
        this.session = session;
        this.username = username;
        this.success = success;
    }

    public Session getSession() {
        return session;
    }

    public String getUsername() {
        return username;
    }

    public boolean isSuccess() {
        return success;
    }

    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(UserLoginEvent event);
    }
}
