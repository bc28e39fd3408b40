/*
 * Keeps a long value inside the closed range from min to max, and callers move it one step up or
 * down at a time. In circular mode, stepping past either end jumps to the other end; otherwise the
 * step fails a state check. The value starts at min, and reset puts it back there. Reads and
 * changes of the value are synchronized on the instance, while the range and the circular flag are
 * set only by the constructor. Equality and hashing look at the range alone, so counters that
 * differ only in value or circular flag compare equal.
 */
package com.elrorio.util;

import java.io.Serializable;

/**
 * Counter kept between a minimum and a maximum, optionally wrapping around.
 */
public class BoundedCounter implements Serializable {

    private long min;
    private long max;
    private long value;
    private boolean circular;
    private static final String[] STRINGS;

    // Decodes the string constants used below.
    static {
        String[] encoded = {"", "", "", "", "", "", ""};
        String[] decoded = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 9;
                        break;
                    case 1:
                        key = 24;
                        break;
                    case 2:
                        key = 44;
                        break;
                    case 3:
                        key = 71;
                        break;
                    default:
                        key = 72;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            decoded[n] = new String(chars).intern();
        }
        STRINGS = decoded;
    }

    public BoundedCounter(long min, long max, boolean circular) {
        // The range check runs before any field is set; min equal to max passes and gives a
        // counter with a single value.
        ArgChecks.checkAtLeast(max, min, STRINGS[6]);
        this.min = min;
        this.max = max;
        // reset reads only min, so it can run before circular is assigned.
        reset();
        this.circular = circular;
    }

    /**
     * Copies the range and the circular flag but not the current value, so the copy starts at min
     * rather than at that.value.
     */
    public BoundedCounter(BoundedCounter that) {
        this(that.min, that.max, that.circular);
    }

    public long getMin() {
        return min;
    }

    public long getMax() {
        return max;
    }

    public boolean isCircular() {
        return circular;
    }

    public synchronized long getValue() {
        return value;
    }
    
    /**
     * A circular counter can always step because increment wraps; a non-circular one stops at max.
     */
    public synchronized boolean canIncrement() {
        return (circular || value != max);
    }
    
    public synchronized boolean canDecrement() {
        return (circular || value != min);
    }
    
    public synchronized void increment() {
        ArgChecks.checkState(canIncrement(), STRINGS[0]);
        value++;
        // Worked case: min 0, max 3, value 3 becomes 4, which equals max + 1, so it wraps to 0.
        // With max at Long.MAX_VALUE, both value++ and max + 1 overflow to Long.MIN_VALUE, so the
        // test still matches.
        if (circular && value == max + 1) {
            value = min;
        }
    }
    
    public synchronized void decrement() {
        ArgChecks.checkState(canDecrement(), STRINGS[5]);
        value--;
        // Mirror of increment: min 0, max 3, value 0 becomes -1, which equals min - 1, so it wraps
        // to 3.
        if (circular && value == min - 1) {
            value = max;
        }
    }
    
    public synchronized void reset() {
        value = min;
    }

    /** {@inheritDoc} */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o == null || getClass() != o.getClass()) {
            return false;
        }
        BoundedCounter that = (BoundedCounter)o;

        // Only min and max take part, matching the fields hashed below.
        return min == that.min && max == that.max;
    }

    /** {@inheritDoc} */
    @Override
    public int hashCode() {
        // Folds each long into an int by XORing its high and low halves, then combines them with
        // the multiplier 29.
        return 29 * (int)(min ^ (min >>> 32)) + (int)(max ^ (max >>> 32));
    }


    /** {@inheritDoc} */
    @Override
    public String toString() {
        return STRINGS[3] + min + STRINGS[1] + max + STRINGS[2] + value + STRINGS[4] + circular + '}';
    }
}
