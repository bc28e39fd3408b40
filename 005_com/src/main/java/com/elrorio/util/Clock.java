package com.elrorio.util;

/**
 * The wall clock, in milliseconds since the epoch, and the time spans measured with it.
 */
public final class Clock {

    private Clock() {
    }

    public static long now() {
        return System.currentTimeMillis();
    }

    public static long currentTime() {
        return now();
    }

    /** Milliseconds passed since {@code timestamp}. */
    public static long elapsed(long timestamp) {
        // Negative if the wall clock was set back since timestamp.
        return now() - timestamp;
    }

    public static long elapsedMillis(long timestamp) {
        return elapsed(timestamp);
    }

    public static long elapsedSince(long timestamp) {
        return elapsed(timestamp);
    }

    /** The time {@code millis} milliseconds from now. */
    public static long fromNow(long millis) {
        // For example, hasReached(fromNow(500)) turns true after 500 ms, and the end moment itself
        // counts as reached.
        return now() + millis;
    }

    public static boolean hasReached(long time) {
        return now() >= time;
    }
}
