/*
 * A query event for every resource descriptor. The bound handler answers through setDescriptors,
 * and fire never fails.
 */
package com.elrorio.inet.mft.resources;

import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.resources.ResourceDescriptor;

/**
 * Asks the domain's resource service (ResourceService) for all its resources.
 */
public class GetResourcesRequest extends Event {

    /**
     * Starts as an empty array rather than null, so callers can iterate the result without a null
     * check.
     */
    private ResourceDescriptor[] descriptors = new ResourceDescriptor[0];

    public GetResourcesRequest(EventContext context) {
        super(context);
    }

    /** No resources when the domain has no resource service. */
    public ResourceDescriptor[] getDescriptors() {
        return descriptors;
    }

    /**
     * Replaces the default array and marks the request handled. A handler passing null would
     * replace the empty default with null.
     */
    public void setDescriptors(ResourceDescriptor[] descriptors) {
        this.descriptors = descriptors;
        setHandled();
    }

    /**
     * There is no handled check, so an unanswered request returns the empty array.
     */
    public GetResourcesRequest fire() {
        iterateHandlers();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(GetResourcesRequest request);
    }
}
