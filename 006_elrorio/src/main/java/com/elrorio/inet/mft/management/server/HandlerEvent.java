package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.licensing.License;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Asks for the edition policy of a licence (HandlerRegistry answers by the licence type); the policy
 * given at construction stays when the type has none.
 */
public class HandlerEvent extends Event {

    private final License request;
    private EventHandlerImpl handler;

    public HandlerEvent(EventContext context, License request, EventHandlerImpl handler) {
        super(context);
        this.request = request;
        this.handler = handler;
    }

    /** The licence whose policy is asked for. */
    public License getRequest() {
        return request;
    }

    public void setHandler(EventHandlerImpl handler) {
        // A handler may pass null, which also replaces the policy given at construction.
        this.handler = handler;
        setHandled();
    }

    public EventHandlerImpl getHandler() {
        return handler;
    }

    public HandlerEvent process() {
        // With no licence no handler is asked, and the policy from the constructor is returned.
        if (request != null) {
            iterateHandlers();
        }
        return this;
    }

    protected void accept(EventHandler handler) {
        ((SessionEventHandler) handler).handle(this);
    }
}
