package com.elrorio.util;

/**
 * Argument and state checks of the MFT server and its clients; each throws when its condition fails.
 */
public final class Assert {

    private Assert() {
    }

    public static void notNull(Object value) {
        notNull(value, null);
    }

    public static void notNull(Object value, String message) {
        if (value == null)
            throw new IllegalArgumentException(message);
    }

    public static void isValidString(String value) {
        if (value == null || value.length() == 0)
            throw new IllegalArgumentException();
    }

    public static void isTrue(boolean condition, String message) {
        if (!condition)
            throw new IllegalArgumentException(message);
    }

    public static void isFalse(boolean condition, String message) {
        isTrue(!condition, message);
    }

    public static void isValidState(boolean condition, String message) {
        if (!condition)
            throw new IllegalStateException(message);
    }

    public static void greaterOrEqual(long value, long bound, String message) {
        isTrue(value >= bound, message);
    }

    public static void greater(long value, long bound, String message) {
        isTrue(value > bound, message);
    }

    public static void less(long value, long bound, String message) {
        isTrue(value < bound, message);
    }

    public static void areEqual(long expected, long actual, String message) {
        isTrue(expected == actual, message);
    }

    public static void areEqual(Object expected, Object actual, String message) {
        isTrue(expected == null ? actual == null : expected.equals(actual), message);
    }

    public static void inRangeInclusive(long value, long lower, long upper, String message) {
        isTrue(value >= lower && value <= upper, message);
    }

    /** The lower bound belongs to the range, the upper bound does not. */
    public static void inRangeExclusive(long value, long lower, long upper, String message) {
        isTrue(value >= lower && value < upper, message);
    }

    public static void isContained(Object value, Object[] values, String message) {
        notNull(values);
        for (int i = 0; i < values.length; i++)
            if (value == null ? values[i] == null : value.equals(values[i]))
                return;
        throw new IllegalArgumentException(message);
    }

    public static void isValidArray(byte[] data, int offset, int length) {
        notNull(data);
        if (offset < 0 || length < 0 || offset > data.length - length)
            throw new IndexOutOfBoundsException();
    }
}
