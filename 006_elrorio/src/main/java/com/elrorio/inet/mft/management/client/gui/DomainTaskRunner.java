package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.DomainOperation;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.StringResource;

/**
 * Stores a new domain on the server (the new-domain wizard's last step).
 */
final class DomainTaskRunner extends BackgroundTask {

    /** resource key of the progress title (hidden, left blank) */
    private static final String titleKey = "";

    public DomainTaskRunner(EventContext context, DomainDescriptor domain) {
        super(context, new StringResource(context, titleKey).toString(), new DomainOperation(context, domain));
    }

    public void run() throws Throwable {
        start();
        assertSuccess();
    }
}
