package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.NamedTargetTask;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.StringResource;

/**
 * Starts the named domain on the server.
 */
final class StringTaskRunner extends BackgroundTask {

    /** resource key of the progress title (hidden, left blank) */
    private static final String titleKey = "";

    public StringTaskRunner(EventContext context, String domain) {
        super(context, new StringResource(context, titleKey).toString(), new NamedTargetTask(context, domain));
    }

    public void run() throws Throwable {
        start();
        assertSuccess();
    }
}
