package com.elrorio.inet.mft.management.client;

import com.elrorio.inet.Session;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

/**
 * Asks the manager client to connect to the server (or to give its open connection).
 */
public class ConnectRequestEvent extends Event {

    private Session binding;

    public ConnectRequestEvent(EventContext context) {
        super(context);
    }

    public Session getBinding() {
        return binding;
    }

    /**
     * Supplying a session marks the event handled; dispatch throws unless some handler did this.
     */
    public void setBinding(Session binding) {
        this.binding = binding;
        setHandled();
    }

    /** Throws HandleException when the connection could not be made. */
    public ConnectRequestEvent dispatch() throws HandleException {
        iterateHandlers();
        if (!isHandled()) throw new HandleException(this);
        return this;
    }

    /**
     * Same as dispatch.
     */
    public ConnectRequestEvent fire() throws HandleException {
        return dispatch();
    }

    /**
     * Each handler reached must be a ConnectRequestHandler, or the cast throws.
     */
    protected void accept(EventHandler handler) {
        ((ConnectRequestHandler) handler).handleConnectRequest(this);
    }
}
