package com.elrorio.util;

/**
 * A boolean value that threads can wait on until it becomes true or false.
 */
public final class BooleanLock {

    private boolean value;

    public BooleanLock(boolean value) {
        this.value = value;
    }

    public synchronized void setValue(boolean value) {
        this.value = value;
        notifyAll();
    }

    public synchronized boolean isTrue() {
        return value;
    }

    public synchronized boolean isFalse() {
        return !value;
    }

    public synchronized void waitUntilTrue() {
        waitUntil(true, 0);
    }

    public synchronized void waitUntilFalse() {
        waitUntil(false, 0);
    }

    /** Waits at most timeout ms (0: no limit); true when the value was reached. */
    public synchronized boolean waitUntilTrue(long timeout) {
        return waitUntil(true, timeout);
    }

    public synchronized boolean waitUntilFalse(long timeout) {
        return waitUntil(false, timeout);
    }

    private boolean waitUntil(boolean wanted, long timeout) {
        long end = System.currentTimeMillis() + timeout;
        try {
            while (value != wanted) {
                if (timeout <= 0) {
                    wait();
                } else {
                    long left = end - System.currentTimeMillis();
                    if (left <= 0)
                        return false;
                    wait(left);
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return value == wanted;
        }
        return true;
    }
}
