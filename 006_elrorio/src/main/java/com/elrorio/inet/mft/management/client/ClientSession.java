package com.elrorio.inet.mft.management.client;

import com.elrorio.inet.Session;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

/**
 * Asks the manager client for the session of its open connection to the server
 * (handled by ManagerClient while it is connected).
 */
public class ClientSession extends Event {

    public static boolean branchFlag;

    private Session session;

    public ClientSession(EventContext context) {
        super(context);
    }

    /**
     * Answering the request marks the event handled; without this call fire throws
     * HandleException.
     */
    public void useBinding(Session session) {
        this.session = session;
        setHandled();
    }

    /** Fires the request; throws HandleException when there is no open connection. */
    public ClientSession fire() throws HandleException {
        iterateHandlers();
        if (!isHandled()) throw new HandleException(this);
        return this;
    }

    public ClientSession connect() throws HandleException {
        return fire();
    }

    public ClientSession fetch() throws HandleException {
        return fire();
    }

    public ClientSession handle() throws HandleException {
        return fire();
    }

    public ClientSession getConnection() throws HandleException {
        return fire();
    }

    public ClientSession getModel() throws HandleException {
        return fire();
    }

    /**
     * getSession, getClient, getOptions and getSettings all return the same session, which is null
     * until a handler called useBinding.
     */
    public Session getSession() {
        return session;
    }

    public Session getClient() {
        return session;
    }

    /** The session, whose options hold what the client keeps for the connection. */
    public Session getOptions() {
        return session;
    }

    public Session getSettings() {
        return session;
    }

    /**
     * Does nothing when no handler supplied a session.
     */
    public void close() {
        if (session != null) session.close();
    }

    /**
     * Every handler reached through the context must be a MessageSendHandler, or the cast throws
     * ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((MessageSendHandler) handler).handleMessageSend(this);
    }
}
