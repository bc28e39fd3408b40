package com.elrorio.util;

/**
 * A span of time that starts when it is made.
 */
public class Timeout {

    private final long end;

    public Timeout(long milliseconds) {
        end = System.currentTimeMillis() + milliseconds;
    }

    public boolean isExceeded() {
        return System.currentTimeMillis() >= end;
    }

    /** Sleeps until the time is up. */
    public void waitUntilExceeded() {
        long left;
        while ((left = end - System.currentTimeMillis()) > 0) {
            try {
                Thread.sleep(left);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
