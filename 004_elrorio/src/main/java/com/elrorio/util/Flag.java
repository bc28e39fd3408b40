/*
 * Holds one boolean that threads can change with set and block on until it reaches a wanted value.
 * Every public method synchronizes on the flag itself, so set's notifyAll wakes all threads
 * waiting in waitFor, and each of them checks the value again.
 */
package com.elrorio.util;

/**
 * A boolean that threads can wait on until it is set or cleared.
 */
public class Flag {

    private boolean value;

    public Flag(boolean value) {
        this.value = value;
    }

    public synchronized void set(boolean value) {
        this.value = value;
        notifyAll();
    }

    public synchronized boolean isSet() {
        return value;
    }

    public synchronized boolean isClear() {
        return !value;
    }

    public synchronized boolean waitUntilSet(long timeout) {
        return waitFor(true, timeout);
    }

    public synchronized void waitUntilSet() {
        waitFor(true, 0);
    }

    public synchronized boolean waitUntilClear(long timeout) {
        return waitFor(false, timeout);
    }

    public synchronized void waitUntilClear() {
        waitFor(false, 0);
    }

    // timeout 0 waits without limit
    private boolean waitFor(boolean expected, long timeout) {
        // A timeout of 0 means no limit; otherwise the deadline is fixed once. For example, with a
        // timeout of 500 and a wake-up after 300 ms, left becomes 200, so wait(200) sleeps only
        // for what remains.
        long end = System.currentTimeMillis() + timeout;
        // The loop checks the value again after every wake-up, so spurious wake-ups and changes
        // back to the old value do not end the wait.
        while (value != expected) {
            long left = timeout == 0 ? 0 : end - System.currentTimeMillis();
            if (timeout != 0 && left <= 0) {
                return false;
            }
            try {
                wait(left);
            } catch (InterruptedException e) {
                // The interrupt status is restored for the caller, and the result reflects the
                // value at that moment rather than waiting on.
                Thread.currentThread().interrupt();
                return value == expected;
            }
        }
        return true;
    }
}
