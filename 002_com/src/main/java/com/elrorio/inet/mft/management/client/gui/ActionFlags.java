/*
 * An event that carries a list of ResourceDescriptorEditor handlers collected through addHandler.
 * dispatch runs the inherited handler iteration and returns this same event, so callers can keep
 * using it after firing. Each visited handler is cast to ThirdEventListener and handed the event.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

import java.util.ArrayList;
import java.util.List;

public class ActionFlags
        extends Event {
    private final List handlers;
    public static int activeCount;

    public ActionFlags(EventContext context) {
        super(context);
        handlers = new ArrayList();
    }

    public ResourceDescriptorEditor[] getHandlers() {
        return (ResourceDescriptorEditor[]) (ResourceDescriptorEditor[]) handlers.toArray(new ResourceDescriptorEditor[handlers.size()]);
    }

    public void addHandler(ResourceDescriptorEditor resourceDescriptorEditor) {
        // Null handlers are rejected, so getHandlers never returns null entries.
        Assert.notNull(resourceDescriptorEditor);
        handlers.add(resourceDescriptorEditor);
    }

    public ActionFlags dispatch() {
        iterateHandlers();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((ThirdEventListener) handler).handle(this);
    }
}
