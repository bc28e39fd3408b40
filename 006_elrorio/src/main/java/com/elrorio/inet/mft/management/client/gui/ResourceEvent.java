/*
 * Carries a resource descriptor to the registered handlers, each cast to ContextBindingB, and
 * collects the ResourceInfo that one of them supplies. A handler answers by calling setResult,
 * which also marks the event handled. dispatch iterates the handlers, then asserts the event was
 * handled, and returns the event so the caller can read getResult.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.resources.ResourceDescriptor;

/**
 * Asks the resource type's handler for the table row of a resource (handled by a ContextBindingB).
 */
public class ResourceEvent extends Event {

    private final ResourceDescriptor descriptor;
    private ResourceInfo result;

    public ResourceEvent(EventContext context, ResourceDescriptor descriptor) {
        super(context);
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
    }

    public ResourceDescriptor getDescriptor() {
        return descriptor;
    }

    public ResourceInfo getResult() {
        return result;
    }

    public void setResult(ResourceInfo result) {
        // A null result is rejected before the event is marked handled.
        Assert.notNull(result);
        this.result = result;
        setHandled();
    }

    public ResourceEvent dispatch() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((ContextBindingB) handler).handle(this);
    }
}
