/*
 * Handles resource events for WebDAV resources. A selection event gets a ConnectionDescriptorPanel
 * for the chosen descriptor, and a resource event gets a WebDavResourceAdapter as its result. Both
 * methods leave events for other descriptor types untouched.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.resources.WebDavResourceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.ResourceDescriptor;

public class ResourceActionHandler extends ActionHandlerBase {
    public ResourceActionHandler(EventContext context) {
        super(context);
    }

    public void handleEvent(ResourceSelectEvent resourceSelectEvent) {
        ResourceDescriptor resourceDescriptor = resourceSelectEvent.getResourceDescriptor();
        if (resourceDescriptor instanceof WebDavResourceDescriptor) {
            resourceSelectEvent.setHandler(new ConnectionDescriptorPanel(this.context, (WebDavResourceDescriptor) resourceDescriptor));
        }
    }

    public void handle(ResourceEvent connectionEvent) {
        ResourceDescriptor descriptor = connectionEvent.getDescriptor();
        if (descriptor instanceof WebDavResourceDescriptor) {
            connectionEvent.setResult(new WebDavResourceAdapter((WebDavResourceDescriptor) descriptor));
        }
    }

    @Override
    public void handle(ListenerEvent flags) {
        // Unlike the two methods above, this adds a new panel every time, with no descriptor
        // check.
        flags.addHandler(new ConnectionDescriptorPanel(this.context, true));
    }
}
