/*
 * Event that asks registered ResourcesListener handlers for the resource descriptors under a given
 * name. dispatch() offers the event to the handlers and returns it, so the caller reads
 * getDescriptors() afterwards. A handler answers through setDescriptors(), which also marks the
 * event handled.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.resources.ResourceDescriptor;

public class ResourcesEvent extends Event {

    private final String name;
    private ResourceDescriptor[] descriptors;

    public ResourcesEvent(EventContext eventContext, String name) {
        super(eventContext);
        Assert.notNull(name);
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public ResourceDescriptor[] getDescriptors() {
        // Never null: an event nobody answered yields an empty array.
        return descriptors != null ? descriptors : new ResourceDescriptor[0];
    }

    public void setDescriptors(ResourceDescriptor[] descriptors) {
        Assert.notNull(descriptors);
        this.descriptors = descriptors;
        setHandled();
    }

    public ResourcesEvent dispatch() {
        iterateHandlers();
        return this;
    }

    /**
     * Every handler must be a ResourcesListener; any other type fails the cast.
     */
    protected void accept(EventHandler eventHandler) {
        ((ResourcesListener) eventHandler).handle(this);
    }
}
