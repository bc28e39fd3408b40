/*
 * Collects DescriptorEditor instances contributed by event handlers. fire delegates to the
 * inherited iterateHandlers and returns this event. accept casts each handler it is given to
 * FileEventHandler and passes it the event, so the handler can add editors. getHandlers then
 * returns the editors as an array in the order they were added.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

import java.util.ArrayList;
import java.util.List;

public class ListenerEvent extends Event {
    private final List handlers;
    public static boolean enabled;

    public ListenerEvent(EventContext eventContext) {
        super(eventContext);
        this.handlers = new ArrayList();
    }

    public DescriptorEditor[] getHandlers() {
        return (DescriptorEditor[]) (DescriptorEditor[]) this.handlers.toArray(new DescriptorEditor[this.handlers.size()]);
    }

    public void addHandler(DescriptorEditor handler) {
        // Rejects null, so the array from getHandlers holds no null entries.
        Assert.notNull(handler);
        this.handlers.add(handler);
    }

    public ListenerEvent fire() {
        this.iterateHandlers();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((FileEventHandler) handler).handle(this);
    }
}
