/*
 * Holds a file and a millisecond polling interval for a FileMonitorThread. start launches a thread
 * only while running is false, and the thread itself sets running; stop clears the flag so the
 * loop exits at its next check.
 */
package com.elrorio.files;

import java.io.File;

public class FileWatcher {

    private FileMonitorThread monitorThread;
    File file;
    int interval;
    boolean running = false;

    public FileWatcher(File file, int interval) {
        this.file = file;
        this.interval = interval;
    }

    public void start() {
        synchronized (this) {
            if (!running) {
                monitorThread = new FileMonitorThread(this);
                monitorThread.start();
            }
        }
    }

    public void stop() {
        running = false;
    }
}
