/*
 * Keeps one file and an interval for a FileWatchThread. start launches the thread while holding
 * this object's lock, but not when Flags.disabled or running is set.
 */
package com.elrorio.lines;

import java.io.File;

public class FileWatcher {

    File file;
    int interval;
    boolean running;
    private FileWatchThread watchThread;

    public FileWatcher(File file, int interval) {
        running = false;
        this.file = file;
        this.interval = interval;
    }

    public void start() {
        synchronized (this) {
            if (!Flags.disabled && !running) {
                watchThread = new FileWatchThread(this);
                watchThread.start();
            }
        }

    }

    public void stop() {
        // Only clears the flag and leaves watchThread alone, so the thread must notice the change
        // itself.
        running = false;
    }

}
