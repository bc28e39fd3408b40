package com.elrorio.util;

/**
 * Numbers from min to max, one after the other, starting again at min after max (request and channel ids).
 */
public class Sequence {

    private final long min;

    private final long max;

    private long next;

    public Sequence(long min, long max) {
        Assert.greaterOrEqual(max, min, null);
        this.min = min;
        this.max = max;
        this.next = min;
    }

    public synchronized long nextValue() {
        long value = next;
        // After max it wraps to min, so min 1 and max 3 give 1, 2, 3, 1. Being synchronized, two
        // threads never take the same next value.
        next = value == max ? min : value + 1;
        return value;
    }
}
