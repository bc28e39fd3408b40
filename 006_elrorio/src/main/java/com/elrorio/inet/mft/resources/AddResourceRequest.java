/*
 * A request event that passes one resource descriptor to the handler bound in the event context,
 * which is expected to add it or replace one of the same name. fire then asserts the request was
 * handled.
 */
package com.elrorio.inet.mft.resources;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.resources.ResourceDescriptor;

/**
 * Adds (or replaces) a resource of the domain's resource service (ResourceService); StoreResourceMsg.
 */
public class AddResourceRequest extends Event {

    private final ResourceDescriptor resourceDescriptor;

    public AddResourceRequest(EventContext context, ResourceDescriptor resourceDescriptor) {
        super(context);
        // A null descriptor is rejected when the request is built, so handlers can rely on
        // getResourceDescriptor not returning null.
        Assert.notNull(resourceDescriptor);
        this.resourceDescriptor = resourceDescriptor;
    }

    public ResourceDescriptor getResourceDescriptor() {
        return resourceDescriptor;
    }

    /** Fails when the domain has no resource service. */
    public AddResourceRequest fire() throws HandleException {
        // Handlers run first; assertHandled then decides success, and a HandleException comes out
        // when no handler marked the request handled.
        iterateHandlers();
        assertHandled();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(AddResourceRequest request);
    }
}
