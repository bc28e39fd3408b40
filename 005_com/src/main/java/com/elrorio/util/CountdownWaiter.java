/*
 * Blocks a thread until a time span counted from construction has passed, unless cancel is called
 * first. The constructor fixes the deadline as Clock.now() plus the timeout, so time spent before
 * await counts against the wait. await records its thread and sleeps in a loop for the remaining
 * time. cancel sets the stopped flag and interrupts that recorded thread, so the loop wakes and
 * returns.
 */
package com.elrorio.util;

public class CountdownWaiter {
    private final long timeout;
    private final long deadline;
    /**
     * Written by cancel and read by the waiting thread, so it is volatile and the waiter sees the
     * change.
     */
    private volatile boolean stopped;
    private Thread waiter;
    private static final String errorMessage;

    /**
     * Builds a waiter and blocks on it at once, so the whole timeout is spent waiting.
     */
    public static void waitFor(long timeout) {
        new CountdownWaiter(timeout).await();
    }

    public CountdownWaiter(long timeout) {
        // Negative timeouts are rejected. For example, timeout 500 at clock 1000 gives deadline
        // 1500.
        ArgChecks.checkAtLeast(timeout, 0L, errorMessage);
        this.timeout = timeout;
        deadline = Clock.now() + this.timeout;
    }

    public long getTimeout() {
        return timeout;
    }

    public long getRemaining() {
        // Goes negative once the deadline has passed; await clamps it to zero before sleeping.
        return deadline - Clock.now();
    }

    public boolean isExpired() {
        // The test is strictly later, so at exactly the deadline the wait is not yet over.
        return Clock.now() > deadline;
    }

    /**
     * The flag is set before the interrupt, so the woken loop sees it and returns. If await has
     * not run yet, waiter is null and the flag alone makes a later await return at its first
     * check.
     */
    public void cancel() {
        stopped = true;
        if (waiter != null) {
            waiter.interrupt();
        }
    }

    /**
     * Synchronized, so a second caller blocks until the first call finishes.
     */
    public synchronized void await() {
        waiter = Thread.currentThread();
        while (!isExpired()) {
            if (stopped) {
                return;
            }
            try {
                // Sleeps for all of the remaining span, then loops back to the expiry and stopped
                // checks, so an interrupt or an early wake-up is handled the same way.
                Thread.sleep(Math.max(0L, getRemaining()));
            } catch (InterruptedException ie) {
                // woken up by cancel(); the loop re-checks the stopped flag
            }
        }
    }

    static {
        String s = "".intern();
        int l = (s = new String(s.toCharArray())).length();
        char[] ch = s.toCharArray();
        for (int i = 0; i < l; i++) {
            switch (i % 5) {
                case 0: {
                    ch[i] ^= '?';
                    break;
                }
                case 1: {
                    ch[i] ^= '}';
                    break;
                }
                case 2: {
                    ch[i] ^= '^';
                    break;
                }
                case 3: {
                    ch[i] ^= '\t';
                    break;
                }
                default: {
                    ch[i] ^= 'K';
                    break;
                }
            }
        }
        s = (new String(ch)).intern();

        errorMessage = s;
    }

}
