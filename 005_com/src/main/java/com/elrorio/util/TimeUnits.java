/*
 * Time conversion constants held as longs, each derived from the ones before it.
 */
package com.elrorio.util;

public final class TimeUnits {

    private TimeUnits() {}

    public static final long SECONDS_PER_MINUTE = 60L;
    public static final long MINUTES_PER_HOUR = 60L;
    public static final long HOURS_PER_DAY = 24L;

    /**
     * 60 * 24 = 1440.
     */
    public static final long MINUTES_PER_DAY = MINUTES_PER_HOUR * HOURS_PER_DAY;

    public static final long MILLIS_PER_SECOND = 1000L;
    public static final long MILLIS_PER_MINUTE = MILLIS_PER_SECOND * SECONDS_PER_MINUTE;
    public static final long MILLIS_PER_HOUR = MILLIS_PER_MINUTE * MINUTES_PER_HOUR;
    /**
     * 1000 * 60 * 60 * 24 = 86,400,000; because the constants are long, products with large counts
     * are computed in long arithmetic.
     */
    public static final long MILLIS_PER_DAY = MILLIS_PER_HOUR * HOURS_PER_DAY;
}
