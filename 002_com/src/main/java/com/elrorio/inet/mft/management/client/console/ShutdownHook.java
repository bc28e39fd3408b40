package com.elrorio.inet.mft.management.client.console;

import com.elrorio.util.application.ApplicationDestroyedEvent;
import com.elrorio.util.event.EventContext;

/**
 * Run when the JVM exits: tells the console client's parts that the application ends.
 */
final class ShutdownHook implements Runnable {

    private final EventContext context;

    ShutdownHook(EventContext context) {
        this.context = context;
    }

    /**
     * Fires ApplicationDestroyedEvent on the given context so the parts bound to it can end their
     * work.
     */
    public void run() {
        new ApplicationDestroyedEvent(context).fire();
    }
}
