/*
 * Event that carries ClientSettings to task handlers. dispatch calls every registered handler,
 * each receiving this event through onTaskChange, then calls assertHandled, which can end in
 * HandleException. It returns the same event, so calls can be chained.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.client.ClientSettings;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public class ManagementEvent extends Event {
    private final ClientSettings settings;

    public ManagementEvent(EventContext context, ClientSettings settings) {
        super(context);
        // Rejects null settings up front, so getTarget never returns null.
        Assert.notNull(settings);
        this.settings = settings;
    }

    public ClientSettings getTarget() {
        return this.settings;
    }

    @Override // com.elrorio.util.event.Event
    public void setHandled() {
        super.setHandled();
    }

    public ManagementEvent dispatch() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    @Override // com.elrorio.util.event.Event
    protected void accept(EventHandler eventHandler) {
        ((TaskEventHandler) eventHandler).onTaskChange(this);
    }
}
