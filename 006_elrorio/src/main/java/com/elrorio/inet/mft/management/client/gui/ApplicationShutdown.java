package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.application.ApplicationDestroyedEvent;
import com.elrorio.util.event.EventContext;

/**
 * Run when the JVM exits: tells the admin client's parts that the application ends.
 */
final class ApplicationShutdown implements Runnable {

    private final EventContext context;

    ApplicationShutdown(EventContext context) {
        this.context = context;
    }

    public void run() {
        new ApplicationDestroyedEvent(context).fire();
    }
}
