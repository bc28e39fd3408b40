package com.elrorio.util;

import java.util.concurrent.TimeUnit;

/**
 * An amount of time (a timeout, a delay, an interval), held in milliseconds.
 */
public final class Time {

    private final long millis;

    private Time(long millis) {
        this.millis = millis;
    }

    public static Time millis(long millis) {
        return new Time(millis);
    }

    public static Time seconds(long seconds) {
        // TimeUnit saturates at Long.MAX_VALUE rather than overflowing on huge amounts.
        return new Time(TimeUnit.SECONDS.toMillis(seconds));
    }

    public static Time days(long days) {
        return new Time(TimeUnit.DAYS.toMillis(days));
    }

    public long toMillis() {
        return millis;
    }

    public long toSeconds() {
        // Truncates toward zero; e.g. 1999 ms gives 1 s.
        return TimeUnit.MILLISECONDS.toSeconds(millis);
    }

    /**
     * Sleeps for this amount of time. An interrupt ends the sleep early and is kept on the thread.
     */
    public void sleepSafe() {
        try {
            // A negative amount makes Thread.sleep throw IllegalArgumentException.
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so code further up the call can still see it.
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Time && ((Time) o).millis == millis;
    }

    @Override
    public int hashCode() {
        // Same mixing of high and low halves as Long.hashCode, consistent with equals.
        return (int) (millis ^ (millis >>> 32));
    }

    @Override
    public String toString() {
        return millis + "ms";
    }
}
