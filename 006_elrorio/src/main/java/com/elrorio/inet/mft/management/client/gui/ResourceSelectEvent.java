/*
 * Event that carries a ResourceDescriptor to ResourceEventHandlers and collects the
 * DescriptorEditor one of them supplies. Setting a handler also marks the event handled. dispatch
 * runs the handlers, then checkHandled, and returns the event so the caller can read getHandler.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.resources.ResourceDescriptor;

public class ResourceSelectEvent extends Event {

    private final ResourceDescriptor resourceDescriptor;
    /**
     * Null until a handler calls setHandler, which rejects null.
     */
    private DescriptorEditor handler;

    public ResourceSelectEvent(EventContext context, ResourceDescriptor resourceDescriptor) {
        super(context);
        Assert.notNull(resourceDescriptor);
        this.resourceDescriptor = resourceDescriptor;
    }

    public ResourceDescriptor getResourceDescriptor() {
        return resourceDescriptor;
    }

    public DescriptorEditor getHandler() {
        return handler;
    }

    public void setHandler(DescriptorEditor handler) {
        Assert.notNull(handler);
        this.handler = handler;
        setHandled();
    }

    /**
     * Every handler bound for this event must be a ResourceEventHandler, or this cast throws
     * ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((ResourceEventHandler) handler).handleEvent(this);
    }

    public ResourceSelectEvent dispatch() {
        iterateHandlers();
        checkHandled();
        return this;
    }
}
