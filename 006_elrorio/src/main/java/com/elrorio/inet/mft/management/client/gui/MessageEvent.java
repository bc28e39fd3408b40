/*
 * Wraps a non-null text message as an event tied to an EventContext. Firing it runs the inherited
 * handler iteration, and accept passes the event to a handler.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class MessageEvent extends Event {
    private final String message;

    public MessageEvent(EventContext context, String message) {
        super(context);

        Assert.notNull(message);
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public void fire() {
        iterateHandlers();
    }

    /**
     * Each handler is cast to ServiceEventHandler4, so a registered handler of any other type
     * throws ClassCastException here.
     */
    protected void accept(EventHandler handler) {
        ((ServiceEventHandler4) handler).handleServiceEvent(this);
    }
}
