/*
 * Holds one file and a poll interval in milliseconds, and starts a FileWatchThread on them. The
 * thread sets the running flag; stop, or the file disappearing, clears it and ends the thread's
 * loop.
 */
package com.elrorio.file;

import java.io.File;
import java.util.Vector;

public class FileWatcher {
    private boolean running = false;

    private File file;

    private FileWatchThread watchThread;

    private Vector listeners = new Vector();

    private int interval;

    public FileWatcher(File file, int interval) {
        super();
        this.file = file;
        this.interval = interval;
    }

    /**
     * Does nothing unless FileOperations.counter is zero and the watcher is not already marked
     * running.
     */
    public void start() {
        synchronized (this) {
            if (FileOperations.counter == 0) {
                if (this.running == false) {
                    this.watchThread = new FileWatchThread(this);
                    this.watchThread.start();
                }
            }
        }
    }

    public void stop() {
        this.running = false;
    }

    /**
     * Static package hook used by the watch thread to set and clear the flag; returns the value
     * written.
     */
    static boolean setRunning(FileWatcher watcher, boolean running) {
        watcher.running = running;
        return running;
    }

    File getFile() {
        return this.file;
    }

    boolean isRunning() {
        return this.running;
    }

    int getInterval() {
        return this.interval;
    }
}
