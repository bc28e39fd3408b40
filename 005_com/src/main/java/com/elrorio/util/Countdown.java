/*
 * Waits out a span measured from construction against Clock.now(). The deadline is fixed once in
 * the constructor. await() sleeps in a loop until that deadline passes or until cancel(), called
 * from another thread, sets a flag and interrupts the sleeping thread. sleepFor is
 * construct-then-await for one-off delays.
 */
package com.elrorio.util;

public class Countdown {

    // obfuscated text, decoded at class load
    private static final String MESSAGE = decode("");

    public static void sleepFor(long timeout) {
        new Countdown(timeout).await();
    }

    private final long timeout;
    private final long deadline;
    private volatile boolean cancelled;
    private Thread waiter;

    public Countdown(long timeout) {
        ArgChecks.checkRange(timeout, 0L, MESSAGE);
        this.timeout = timeout;
        // The deadline is absolute, so remaining() turns negative once it passes; e.g. timeout 100
        // at now 1000 gives deadline 1100.
        this.deadline = Clock.now() + this.timeout;
    }

    public long getTimeout() {
        return timeout;
    }

    public long remaining() {
        return deadline - Clock.now();
    }

    public boolean expired() {
        // The test is strict: at now == deadline (1100 above) this is still false, so await sleeps
        // 0 and loops once more.
        return Clock.now() > deadline;
    }

    public void cancel() {
        // The flag is set before the interrupt so the woken waiter's loop test sees it; cancel is
        // not synchronized, so it can run while await holds the lock.
        cancelled = true;
        if (waiter != null) {
            waiter.interrupt();
        }
    }

    public synchronized void await() {
        waiter = Thread.currentThread();
        while (!expired() && !cancelled) {
            long wait = remaining();
            try {
                // A negative remaining is clamped to 0 because Thread.sleep rejects negative
                // values; interrupts are swallowed, so only expiry or the flag ends the loop.
                Thread.sleep(wait > 0 ? wait : 0);
            } catch (InterruptedException e) {
                // ignored
            }
        }
    }

    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 120;
                    break;
                case 1:
                    key = 54;
                    break;
                case 2:
                    key = 11;
                    break;
                case 3:
                    key = 126;
                    break;
                default:
                    key = 31;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
