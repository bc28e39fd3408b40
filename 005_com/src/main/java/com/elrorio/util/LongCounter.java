/*
 * Hands out long values from a BoundedCounter built over min and max. takeMin returns the current
 * value and steps it up, while takeMax returns it and steps it down, and both work on the same
 * value. The take methods are synchronized so each read-then-step pair stays together against
 * other take calls on the same object.
 */
package com.elrorio.util;

import java.io.Serializable;

/**
 * A synchronized counter over a range of long values.
 */
public class LongCounter implements Serializable {

    public LongCounter(long min, long max) {
        this.range = new BoundedCounter(min, max, true);
    }

    public LongCounter(LongCounter another) {
        // Copies only the bounds; the new counter is built fresh rather than from the other's
        // current value.
        this(another.getMin(), another.getMax());
    }

    public long getMin() {
        return range.getMin();
    }

    public long getMax() {
        return range.getMax();
    }

    public synchronized long takeMin() {
        final long value = range.getValue();
        range.increment();
        return value;
    }

    public synchronized long takeMax() {
        final long value = range.getValue();
        range.decrement();
        return value;
    }

    @Override
    public boolean equals(Object o) {
        if (this != o) {
            if (o != null) {
                if (getClass().equals(o.getClass())) {
                    final LongCounter that = (LongCounter) o;
                    return range.equals(that.range);
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return range.hashCode();
    }

    @Override
    public String toString() {
        return range.toString();
    }

    private BoundedCounter range;

}
