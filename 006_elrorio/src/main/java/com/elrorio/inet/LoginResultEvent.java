package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventHandler;

/**
 * Fired in a session once a login attempt is decided (FTP PASS, SSH user-auth, web login):
 * the login name and whether it succeeded. mft.transport.LoginEventHandler turns it into the
 * domain's UserLoginEvent.
 */
public class LoginResultEvent extends Event {

    private final String login;
    private final boolean success;

    public LoginResultEvent(Session session, String login, boolean success) {
        super(session);
        // login is stored as given and is not checked for null.
        this.login = login;
        this.success = success;
    }

    /**
     * The constructor only accepts a Session as context, so this cast holds.
     */
    public Session getSession() {
        return (Session) getContext();
    }

    public String getLogin() {
        return login;
    }

    /** true when the login succeeded. */
    public boolean getStatus() {
        return success;
    }

    public boolean isSuccess() {
        return success;
    }

    /**
     * Runs every handler and returns itself. dispatch() and publish() make the same call.
     */
    public LoginResultEvent fire() {
        iterateHandlers();
        return this;
    }

    public LoginResultEvent dispatch() {
        return fire();
    }

    public LoginResultEvent publish() {
        return fire();
    }

    protected void accept(EventHandler handler) {
        ((LoginHandler) handler).handle(this);
    }
}
