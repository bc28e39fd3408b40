/*
 * Attaches SFTP-specific handlers to resource events. For selection and resource events whose
 * descriptor is an SftpResourceDescriptor, it sets a ResourceSelector or an SftpResourceAdapter,
 * and it leaves events with other descriptors unchanged. For listener events it adds a
 * ResourceSelector built from the alias names and the flag true on every call, whatever the
 * descriptor.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.resources.SftpResourceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.ResourceDescriptor;

public class SftpResourceActions extends ActionHandlerBase {

    public SftpResourceActions(EventContext eventContext) {
        super(eventContext);
    }

    public void handleEvent(ResourceSelectEvent resourceSelectEvent) {
        ResourceDescriptor resourceDescriptor = resourceSelectEvent.getResourceDescriptor();
        if (resourceDescriptor instanceof SftpResourceDescriptor) {
            resourceSelectEvent.setHandler(new ResourceSelector(context, getAliasNames(), (SftpResourceDescriptor) resourceDescriptor));
        }
    }

    public void handle(ResourceEvent resourceEvent) {
        ResourceDescriptor resourceDescriptor = resourceEvent.getDescriptor();
        if (resourceDescriptor instanceof SftpResourceDescriptor) {
            resourceEvent.setResult(new SftpResourceAdapter((SftpResourceDescriptor) resourceDescriptor));
        }
    }

    public void handle(ListenerEvent listenerEvent) {
        listenerEvent.addHandler(new ResourceSelector(context, getAliasNames(), true));
    }
}
