/*
 * Supplies FTP-specific parts for three event kinds. A selected FTP descriptor gets a
 * FtpResourcePanel, a resource event gets an adapter around the descriptor, and a listener event
 * gets a new blank panel. The first two ignore descriptors that are not FtpResourceDescriptor, and
 * leave those events untouched.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.resources.FtpResourceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.ResourceDescriptor;

public class FtpResourceEventHandler extends ActionHandlerBase {

    public FtpResourceEventHandler(EventContext context) {
        super(context);
    }

    public void handleEvent(ResourceSelectEvent e) {
        ResourceDescriptor descriptor = e.getResourceDescriptor();
        if (descriptor instanceof FtpResourceDescriptor) {
            e.setHandler(new FtpResourcePanel(context,
                            getAliasNames(),
                            (FtpResourceDescriptor) descriptor));
        }
    }

    public void handle(ResourceEvent e) {
        ResourceDescriptor descriptor = e.getDescriptor();
        if (descriptor instanceof FtpResourceDescriptor) {
            e.setResult(new FtpResourceDescriptorAdapter((FtpResourceDescriptor) descriptor));
        }
    }

    public void handle(ListenerEvent e) {
        // A new panel is always added here, built with true instead of a descriptor.
        e.addHandler(new FtpResourcePanel(context, getAliasNames(), true));
    }
}
