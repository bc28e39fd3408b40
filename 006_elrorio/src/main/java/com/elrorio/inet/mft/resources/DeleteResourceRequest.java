/*
 * A request event that passes a resource name to the handler bound in the event context for
 * removal. fire asserts the request was handled.
 */
package com.elrorio.inet.mft.resources;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

/**
 * Removes a resource, by name, from the domain's resource service (ResourceService); DeleteResourceMsg.
 */
public class DeleteResourceRequest extends Event {

    private final String resourceName;

    public DeleteResourceRequest(EventContext context, String resourceName) {
        super(context);
        // A null name is rejected when the request is built, so handlers never see one.
        Assert.notNull(resourceName);
        this.resourceName = resourceName;
    }

    public String getResourceName() {
        return resourceName;
    }

    /** Fails when the domain has no resource service. */
    public DeleteResourceRequest fire() throws HandleException {
        // assertHandled after the handlers turns an unhandled request into HandleException.
        // Whether an unknown name is an error depends on the handler.
        iterateHandlers();
        assertHandled();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(DeleteResourceRequest request);
    }
}
