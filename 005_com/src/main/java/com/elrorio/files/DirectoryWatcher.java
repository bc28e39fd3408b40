/*
 * Holds directories and a millisecond polling interval for a DirectoryMonitorThread. start
 * launches a thread only while running is false, and the thread itself sets running; stop clears
 * the flag that ends its loop.
 */
package com.elrorio.files;

import java.io.File;

public class DirectoryWatcher {

    private DirectoryMonitorThread monitorThread;
    File[] directories;
    int interval;
    boolean running = false;

    public DirectoryWatcher(File[] directories, int interval) {
        this.directories = directories;
        this.interval = interval;
    }

    public void start() {
        synchronized (this) {
            if (!running) {
                monitorThread = new DirectoryMonitorThread(this);
                monitorThread.start();
            }
        }
    }

    public void stop() {
        running = false;
    }

}
