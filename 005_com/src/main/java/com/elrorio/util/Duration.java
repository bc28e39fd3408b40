/*
 * Holds a span of time as a non-negative amount plus a TimeUnit. Static factories build it, and
 * units coarser than seconds are stored as seconds. Conversions, ordering and equality all go
 * through TimeUnit.convert. The waiting helpers hand the stored amount and unit straight to
 * TimeUnit's sleep, timed wait and timed join.
 */
package com.elrorio.util;

import java.util.concurrent.TimeUnit;

import static java.util.concurrent.TimeUnit.DAYS;
import static java.util.concurrent.TimeUnit.HOURS;
import static java.util.concurrent.TimeUnit.MICROSECONDS;
import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static java.util.concurrent.TimeUnit.MINUTES;
import static java.util.concurrent.TimeUnit.NANOSECONDS;
import static java.util.concurrent.TimeUnit.SECONDS;

public class Duration implements Comparable<Duration> {

    // obfuscated texts, decoded at class load
    private static final String[] STRINGS = {decode(""), decode(""), decode("")};

    public static Duration ofNanos(long amount) {
        return new Duration(amount, NANOSECONDS);
    }

    public static Duration ofMicros(long amount) {
        return new Duration(amount, MICROSECONDS);
    }

    public static Duration ofMillis(long amount) {
        return new Duration(amount, MILLISECONDS);
    }

    public static Duration ofSeconds(long amount) {
        return new Duration(amount, SECONDS);
    }

    public static Duration ofMinutes(long amount) {
        // Stored in seconds, e.g. ofMinutes(3) becomes 180 SECONDS, so unit reports SECONDS rather
        // than the unit asked for; ofHours and ofDays do the same.
        return new Duration(amount * 60, SECONDS);
    }

    public static Duration ofHours(long amount) {
        return new Duration(amount * 60 * 60, SECONDS);
    }

    public static Duration ofDays(long amount) {
        return new Duration(amount * 60 * 60 * 24, SECONDS);
    }

    public final long amount;
    public final TimeUnit unit;

    public Duration(long amount, TimeUnit unit) {
        ArgChecks.checkNotNegative(amount, 0L, STRINGS[2]);
        this.amount = amount;
        ArgChecks.checkNotNull(unit);
        this.unit = unit;
    }

    /**
     * Each converter truncates toward zero and saturates at Long.MIN_VALUE or Long.MAX_VALUE
     * instead of wrapping; e.g. ofMillis(1500).seconds() returns 1 and ofDays(1).hours() returns
     * 24.
     */
    public long nanos() {
        return NANOSECONDS.convert(amount, unit);
    }

    public long micros() {
        return MICROSECONDS.convert(amount, unit);
    }

    public long millis() {
        return MILLISECONDS.convert(amount, unit);
    }

    public long seconds() {
        return SECONDS.convert(amount, unit);
    }

    public long minutes() {
        return MINUTES.convert(amount, unit);
    }

    public long hours() {
        return HOURS.convert(amount, unit);
    }

    public long days() {
        return DAYS.convert(amount, unit);
    }

    public void waitOn(Object monitor) throws InterruptedException {
        // TimeUnit.timedWait calls Object.wait, so the caller must hold monitor's lock or get
        // IllegalMonitorStateException; a zero amount returns at once without waiting.
        unit.timedWait(monitor, amount);
    }

    public void joinThread(Thread thread) throws InterruptedException {
        unit.timedJoin(thread, amount);
    }

    public void sleep() throws InterruptedException {
        unit.sleep(amount);
    }

    public void sleepQuietly() {
        // Catches every Exception, so an interrupt just ends the sleep early and the caller sees
        // no exception.
        try { sleep(); } catch (Exception ignored) {}
    }

    @Override
    public int compareTo(Duration o) {
        // Compares in nanoseconds so mixed units order correctly, e.g. ofMillis(1500) sorts after
        // ofSeconds(1); spans past Long.MAX_VALUE nanoseconds (about 292 years) saturate and
        // compare as equal.
        return Long.compare(nanos(), o.nanos());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Duration duration = (Duration) o;

        // Equality is by converted length rather than by fields: ofSeconds(1) equals
        // ofMillis(1000).
        return nanos() == duration.nanos();
    }

    @Override
    public int hashCode() {
        return 31 * (int)(amount ^ (amount >>> 32)) + unit.hashCode();
    }

    @Override
    public String toString() {
        return STRINGS[0] + amount +
                STRINGS[1] + unit + '}';
    }

    /**
     * XORs each character with one of five keys picked by its index modulo 5, then interns the
     * result; it runs once per entry while STRINGS is initialized.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 65;
                    break;
                case 1:
                    key = 18;
                    break;
                case 2:
                    key = 2;
                    break;
                case 3:
                    key = 63;
                    break;
                default:
                    key = 1;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
