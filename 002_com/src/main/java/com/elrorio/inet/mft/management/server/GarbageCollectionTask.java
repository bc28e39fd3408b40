package com.elrorio.inet.mft.management.server;

import java.util.TimerTask;

/**
 * The server's periodic garbage collection (closed sessions drop large buffers).
 */
class GarbageCollectionTask extends TimerTask {

    private final ServerApplication application;

    GarbageCollectionTask(ServerApplication application) {
        this.application = application;
    }

    public void run() {
        // Only asks the JVM for a collection; the JVM may ignore the request.
        System.gc();
    }
}
