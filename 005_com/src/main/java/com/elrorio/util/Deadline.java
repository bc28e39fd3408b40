/*
 * Measures a timeout against Clock.now(), fixing an absolute expiry at construction, and lets a
 * thread block in await() until that expiry passes or cancel() is called. cancel() sets a volatile
 * flag and interrupts the thread recorded by await(), so the sleeping loop wakes and re-checks;
 * remaining() and isExpired() read the same fixed expiry.
 */
package com.elrorio.util;

public class Deadline {
    private final long timeout;
    /**
     * Absolute time, Clock.now() at construction plus timeout; it is final, so every later check
     * compares against the same instant.
     */
    private final long expiry;

    private volatile boolean cancelled;
    private Thread waiter;
    private static final String message;

    static {
        char[] chars = "".toCharArray();
        int offset = 0;
        while (chars.length > offset) {
            chars[offset] = (char) (chars[offset] ^ (62 ^ (offset % 7 != 0
                    ? (offset % 7 != 1
                    ? (offset % 7 != 2
                    ? (offset % 7 != 3
                    ? (offset % 7 != 4
                    ? (offset % 7 != 5
                    ? 45 : 126)
                    : 100)
                    : 27)
                    : 66)
                    : 43)
                    : 48)));
            ++offset;
        }

        message = new String(chars).intern();
    }

    public static void waitFor(long timeout) throws InterruptedException {
        new Deadline(timeout).await();
    }

    public Deadline(long timeout) {
        ArgChecks.checkArgument(timeout, 0L, message);
        this.timeout = timeout;
        this.expiry = Clock.now() + this.timeout;
    }

    public long getTimeout() {
        return timeout;
    }

    /**
     * Negative once expiry has passed; for example a timeout of 100 checked 130 after construction
     * gives -30.
     */
    public long remaining() {
        return expiry - Clock.now();
    }

    public boolean isExpired() {
        return Clock.now() > expiry;
    }

    public void cancel() {
        cancelled = true;
        if (waiter != null) {
            waiter.interrupt();
        }
    }

    public synchronized void await() throws InterruptedException {
        waiter = Thread.currentThread();
        while (!isExpired()) {
            if (cancelled) {
                return;
            }

            long left = remaining();
            try {
                // A negative remainder is clamped to zero, because Thread.sleep rejects negative
                // values.
                Thread.sleep(left > 0 ? left : 0);
            } catch (InterruptedException e) {
                // woken by cancel(); the loop re-checks the state
            }
        }
    }
}
