package com.elrorio.util;

/**
 * A flag that is active while a task runs; threads can wait for it to become active or complete.
 */
public class CompletionLatch {

    private boolean active;

    public CompletionLatch(boolean active) {
        this.active = active;
    }

    /**
     * Every waiter wakes and checks the flag again.
     */
    public synchronized void set(boolean active) {
        this.active = active;
        notifyAll();
    }

    public synchronized boolean isActive() {
        return active;
    }

    public synchronized boolean isComplete() {
        return !active;
    }

    /**
     * Marks the task complete and wakes its waiters.
     */
    public synchronized void reset() {
        set(false);
    }

    public synchronized void notifyWaiters() {
        // Wakes waiters without a change; they check the flag again and go back to waiting.
        notifyAll();
    }

    public synchronized boolean awaitFor(long timeout) {
        return waitFor(true, timeout);
    }

    public synchronized boolean waitUntilComplete(long timeout) {
        return waitFor(false, timeout);
    }

    // waits at most timeout milliseconds (0: without limit) until the flag has the expected value
    private boolean waitFor(boolean expected, long timeout) {
        // With a negative timeout, end is already past, so an unmet wait returns false at once.
        long end = System.currentTimeMillis() + timeout;
        while (active != expected) {
            // Example: timeout 500 and 300 ms gone gives left 200.
            long left = timeout == 0 ? 0 : end - System.currentTimeMillis();
            // Stops before wait, where 0 would mean no limit and a negative value would throw.
            if (timeout != 0 && left <= 0) {
                return false;
            }
            try {
                wait(left);
            } catch (InterruptedException ex) {
                // The interrupt status is restored, and the current state is returned instead of
                // an exception.
                Thread.currentThread().interrupt();
                return active == expected;
            }
        }
        return true;
    }
}
