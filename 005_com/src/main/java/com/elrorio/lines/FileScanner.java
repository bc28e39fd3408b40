/*
 * Keeps a set of files and an interval for a DirectoryScanner. start launches the scanner while
 * holding this object's lock, but not when Flags.disabled or running is set.
 */
package com.elrorio.lines;

import java.io.File;

public class FileScanner {

    File files[];
    int interval;
    boolean running = false;
    private DirectoryScanner scanner;

    public FileScanner(File files[], int interval) {
        this.files = files;
        this.interval = interval;
    }

    public void start() {
        synchronized (this) {
            if (!Flags.disabled && !running) {
                scanner = new DirectoryScanner(this);
                scanner.start();
            }
        }

    }

    public void stop() {
        // Only clears the flag and holds no reference to the scanner thread, so stopping works
        // only if the scanner checks running.
        running = false;
    }

}
