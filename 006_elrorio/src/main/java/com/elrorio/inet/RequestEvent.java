package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Fired in a service when it opens a session: the handlers bind what the session needs (protocol handlers,
 * message assemblers, options) into it.
 */
public class RequestEvent extends Event {

    private final Session session;

    public RequestEvent(EventContext context, Session session) {
        super(context);
        // A null session fails here, at construction.
        Assert.notNull(session);
        this.session = session;
    }

    public Session getSession() {
        return session;
    }

    /**
     * No handled check: a session that no handler binds into is not an error here.
     */
    public RequestEvent fire() {
        iterateHandlers();
        return this;
    }

    /**
     * Plain alias of fire(), as is execute().
     */
    public RequestEvent dispatch() {
        return fire();
    }

    public RequestEvent execute() {
        return fire();
    }

    /**
     * Handlers must be ConnectionHandler2; any other type fails the cast.
     */
    protected void accept(EventHandler handler) {
        ((ConnectionHandler2) handler).handle(this);
    }
}
