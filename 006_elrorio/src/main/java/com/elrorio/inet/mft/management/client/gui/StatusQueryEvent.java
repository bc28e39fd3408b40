package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.StatusCheckTask;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.StringResource;

/**
 * Stops all domains on the server (the main menu's action before it refreshes the domain list).
 */
final class StatusQueryEvent extends BackgroundTask {

    /** resource key of the progress title (hidden, left blank) */
    private static final String titleKey = "";

    public StatusQueryEvent(EventContext context) {
        super(context, new StringResource(context, titleKey).toString(), new StatusCheckTask(context));
    }

    public void send() throws Throwable {
        start();
        assertSuccess();
    }
}
