/*
 * A query event: it passes a resource name to the bound handler and gets back a descriptor through
 * setResourceDescriptor. Unlike the add and delete requests, fire never fails.
 */
package com.elrorio.inet.mft.resources;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.resources.ResourceDescriptor;

/**
 * Asks the domain's resource service (ResourceService) for the resource of a name.
 */
public class FindResourceRequest extends Event {

    private final String resourceName;
    /**
     * Stays null when nothing answers the request.
     */
    private ResourceDescriptor resourceDescriptor;

    public FindResourceRequest(EventContext context, String resourceName) {
        super(context);
        Assert.notNull(resourceName);
        this.resourceName = resourceName;
    }

    public String getResourceName() {
        return resourceName;
    }

    public ResourceDescriptor getResourceDescriptor() {
        return resourceDescriptor;
    }

    /**
     * Storing the answer also marks the request handled; a handler may store null.
     */
    public void setResourceDescriptor(ResourceDescriptor resourceDescriptor) {
        this.resourceDescriptor = resourceDescriptor;
        setHandled();
    }

    /**
     * There is no assertHandled, so callers must check getResourceDescriptor for null. A null
     * covers both "no such resource" and "no handler bound".
     */
    public FindResourceRequest fire() {
        iterateHandlers();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(FindResourceRequest request);
    }
}
