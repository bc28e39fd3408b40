/*
 * Gives callers one place to reject bad arguments and bad state. Each check either returns
 * quietly, or returns the checked value so it can be used inline, or throws at once. Most methods
 * are aliases that delegate to a few core checks: checkNotNull, checkNotEmpty, checkArgument,
 * checkState and checkSlice. The aliases therefore share exactly the same behaviour. Numeric
 * checks take long, so int and long callers compare alike.
 */
package com.elrorio.util;

/**
 * Argument and state checks shared by the whole library.
 * Null checks throw {@link NullPointerException}, value checks {@link IllegalArgumentException},
 * state checks {@link IllegalStateException}; the given text (a name or a message) is the exception message.
 */
public class ArgChecks {

    public static boolean flag;
    public static boolean enabled;
    public static boolean toggle;
    public static boolean state;
    public static boolean inverted;
    public static boolean toggled;
    public static boolean controlFlag;
    public static boolean bypassCheck;
    public static boolean countingEnabled;
    public static int counter;
    public static int guard;
    public static int checkCounter;

    /**
     * The flag is static, so a value set through setEnabled is seen by every caller of the class.
     */
    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean value) {
        enabled = value;
    }

    // ---- null checks

    public static <T> T checkNotNull(T value) {
        // Without a name, the NullPointerException has no message.
        if (value == null) {
            throw new NullPointerException();
        }
        return value;
    }

    public static <T> T checkNotNull(T value, String name) {
        // The given name becomes the exception message.
        if (value == null) {
            throw new NullPointerException(name);
        }
        return value;
    }

    /**
     * This and the other one-line methods down to checkValue only delegate, so changing
     * checkNotNull changes them all.
     */
    public static <T> T notNull(T value) {
        return checkNotNull(value);
    }

    public static <T> T notNull(T value, String name) {
        return checkNotNull(value, name);
    }

    public static <T> T requireNonNull(T value) {
        return checkNotNull(value);
    }

    public static <T> T requireNotNull(T value) {
        return checkNotNull(value);
    }

    public static <T> T ensure(T value) {
        return checkNotNull(value);
    }

    public static <T> T produce(T value) {
        return checkNotNull(value);
    }

    public static <T> T check(T value) {
        return checkNotNull(value);
    }

    public static <T> T checkValue(T value, String name) {
        return checkNotNull(value, name);
    }

    // ---- text checks: not null and not empty

    public static String checkNotEmpty(String text) {
        // Null throws NullPointerException before the length test. An empty string throws
        // IllegalArgumentException, while a string of only spaces passes.
        if (checkNotNull(text).length() == 0) {
            throw new IllegalArgumentException();
        }
        return text;
    }

    public static String notEmpty(String text) {
        return checkNotEmpty(text);
    }

    public static String checkText(String text) {
        return checkNotEmpty(text);
    }

    public static String checkString(String text) {
        return checkNotEmpty(text);
    }

    public static String requireNonEmpty(String text) {
        return checkNotEmpty(text);
    }

    // ---- conditions

    public static void checkArgument(boolean condition) {
        // The form without a message throws IllegalArgumentException with a null message.
        if (!condition) {
            throw new IllegalArgumentException();
        }
    }

    public static void checkArgument(boolean condition, String message) {
        if (!condition) {
            throw new IllegalArgumentException(message);
        }
    }

    public static void check(boolean condition, String message) {
        checkArgument(condition, message);
    }

    public static void checkTrue(boolean condition) {
        checkArgument(condition);
    }

    public static void checkTrue(boolean condition, String message) {
        checkArgument(condition, message);
    }

    public static void checkCondition(boolean condition, String message) {
        checkArgument(condition, message);
    }

    public static void checkFalse(boolean condition, String message) {
        // Inverts the condition, so the check passes only when the condition is false.
        checkArgument(!condition, message);
    }

    public static void checkState(boolean condition, String message) {
        // Unlike checkArgument, this reports through IllegalStateException that state, not an
        // argument, is wrong.
        if (!condition) {
            throw new IllegalStateException(message);
        }
    }

    public static void checkState(long value, long min, String message) {
        // Passes when value is at least min; otherwise throws IllegalStateException.
        checkState(value >= min, message);
    }

    public static void checkType(Class<?> type, Class<?> expected, String message) {
        // Passes when type is expected itself or a subclass or implementation of it. For example,
        // type Integer with expected Number passes, and the reverse fails.
        checkArgument(expected.isAssignableFrom(type), message);
    }

    // ---- lower bounds: value >= min

    public static void checkArgument(long value, long min, String message) {
        // Every lower-bound check from here to inRange tests value >= min inclusively: value 5
        // with min 5 passes, and 4 fails. Int arguments widen to long first.
        checkArgument(value >= min, message);
    }

    public static void checkAtLeast(long value, long min, String message) {
        checkArgument(value >= min, message);
    }

    public static void checkNotLessThan(long value, long min, String message) {
        checkArgument(value >= min, message);
    }

    public static void checkNotLess(long value, long min, String message) {
        checkArgument(value >= min, message);
    }

    public static void checkLowerBound(long value, long min, String message) {
        checkArgument(value >= min, message);
    }

    public static void checkMinimum(long value, long min, String message) {
        checkArgument(value >= min, message);
    }

    public static void checkMin(long value, long min, String message) {
        checkArgument(value >= min, message);
    }

    public static void checkMinValue(long value, long min, String message) {
        checkArgument(value >= min, message);
    }

    public static void checkMinSize(long value, long min, String message) {
        checkArgument(value >= min, message);
    }

    public static void checkGreaterOrEqual(long value, long min, String message) {
        checkArgument(value >= min, message);
    }

    public static void checkNotNegative(long value, long min, String message) {
        // Tests against the given min, not against zero; pass 0 as min to test the sign.
        checkArgument(value >= min, message);
    }

    public static void checkBounds(long value, long min, String message) {
        checkArgument(value >= min, message);
    }

    public static void atLeast(long value, long min, String message) {
        checkArgument(value >= min, message);
    }

    public static void requireAtLeast(long value, long min, String message) {
        checkArgument(value >= min, message);
    }

    public static void checkRange(long value, long min, String message) {
        checkArgument(value >= min, message);
    }

    public static void inRange(long value, long min, String message) {
        checkArgument(value >= min, message);
    }

    // ---- strict lower bounds: value > min

    public static void checkGreaterThan(long value, long min, String message) {
        // Strict: a value equal to min fails, so 5 with min 5 throws.
        checkArgument(value > min, message);
    }

    public static void checkGreater(long value, long min, String message) {
        checkArgument(value > min, message);
    }

    // ---- upper bounds: value <= max

    public static void checkMax(long value, long max, String message) {
        // Upper bounds are inclusive, so a value equal to max passes.
        checkArgument(value <= max, message);
    }

    public static void checkLimit(long value, long max, String message) {
        checkArgument(value <= max, message);
    }

    public static void checkMaxLength(long value, long max, String message) {
        checkArgument(value <= max, message);
    }

    public static void checkUpperBound(long value, long max, String message) {
        checkArgument(value <= max, message);
    }

    public static void checkAtMost(long value, long max, String message) {
        checkArgument(value <= max, message);
    }

    // ---- exact value and ranges

    public static void checkLength(long length, long expected, String message) {
        // Exact match only: length 16 with expected 16 passes, and 15 or 17 throws.
        checkArgument(length == expected, message);
    }

    public static void checkInRange(long value, long min, long max, String message) {
        // Both ends are inclusive: value 10 in range 1 to 10 passes. A min greater than max makes
        // every value fail.
        checkArgument(min <= value && value <= max, message);
    }

    public static void checkRange(long value, long min, long max, String message) {
        checkArgument(min <= value && value <= max, message);
    }

    public static void inRange(long value, long min, long max, String message) {
        checkArgument(min <= value && value <= max, message);
    }

    /** Checks min <= index < size. */
    public static void checkIndex(long index, long min, long size, String message) {
        // Half-open, as for array indexes: index 9 with size 10 passes, and 10 throws.
        checkArgument(min <= index && index < size, message);
    }

    // ---- array slices

    public static byte[] checkRange(byte[] data, int offset, int length) {
        // A null array throws NullPointerException before the slice is tested. The same array is
        // returned for inline use.
        checkSlice(checkNotNull(data).length, offset, length);
        return data;
    }

    public static char[] checkRange(char[] data, int offset, int length) {
        checkSlice(checkNotNull(data).length, offset, length);
        return data;
    }

    public static byte[] checkBounds(byte[] data, int offset, int length) {
        return checkRange(data, offset, length);
    }

    public static char[] checkBounds(char[] data, int offset, int length) {
        return checkRange(data, offset, length);
    }

    private static void checkSlice(int size, int offset, int length) {
        // The tests short-circuit, so by the third test offset and length are both non-negative.
        // That means size - length cannot overflow, whereas offset + length could wrap past
        // Integer.MAX_VALUE. With size 10 and offset 4, length 6 passes and length 7 throws.
        if (offset < 0 || length < 0 || offset > size - length) {
            throw new IndexOutOfBoundsException("offset " + offset + ", length " + length + ", size " + size);
        }
    }
}
