/*
 * Represents a closed interval between two Comparable bounds of the same class, with containment,
 * overlap, equality and ordering built on the bounds' own compareTo. The constructor enforces
 * lower <= upper, and the other methods rely on that. Ranges sort by lower bound first and by
 * upper bound when the lower bounds are equal.
 */
package com.elrorio.util;

public class Range implements Comparable {

    protected Comparable lowerBound;
    protected Comparable upperBound;
    private static final String[] strings = new String[]{
            decryptString(prepareChars("")),                 //0
            decryptString(prepareChars("")),  //1
            decryptString(prepareChars("")),//2
    };

    @SuppressWarnings({"unchecked", "RawUseOfParameterizedType"})
    public Range(Comparable lowerBound, Comparable upperBound) {
        Assert.notNull(lowerBound);
        Assert.notNull(upperBound);
        // Exact class equality is required, so bounds of two different Number subclasses are
        // rejected here before compareTo could throw ClassCastException.
        Assert.isTrue(lowerBound.getClass() == upperBound.getClass(), strings[1]);
        // Equal bounds are allowed, giving a single-value range such as 5..5.
        Assert.isTrue(lowerBound.compareTo(upperBound) <= 0, strings[0]);

        this.lowerBound = lowerBound;
        this.upperBound = upperBound;
    }

    public Comparable getLowerBound() {
        return lowerBound;
    }

    public Comparable getUpperBound() {
        return upperBound;
    }

    @SuppressWarnings("unchecked")
    public boolean includes(Comparable value) {
        // Both ends are inclusive: for 1..5, includes(1) and includes(5) are true and includes(6)
        // is false.
        return lowerBound.compareTo(value) <= 0 && upperBound.compareTo(value) >= 0;
    }

    public boolean includes(Range sourceRange) {
        Assert.notNull(sourceRange);
        return includes(sourceRange.lowerBound) && includes(sourceRange.upperBound);
    }

    public boolean overlaps(Range sourceRange) {
        Assert.notNull(sourceRange);
        // The first two checks catch partial overlap and this range lying inside the source; the
        // third catches the source lying inside this range. For this 1..10 and source 3..4,
        // neither 1 nor 10 is in the source, but the source is in this range, so the result is
        // true. Touching ends such as 1..3 and 3..7 count as overlapping.
        return sourceRange.includes(lowerBound) || sourceRange.includes(upperBound) || includes(sourceRange);
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Exact class comparison keeps a subclass instance from being equal to a plain Range.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        Range range = (Range) o;

        if (!lowerBound.equals(range.lowerBound)) {
            return false;
        }
        if (!upperBound.equals(range.upperBound)) {
            return false;
        }

        return true;
    }

    public int hashCode() {
        int result = lowerBound.hashCode();
        // Combines both bound hashes so that equal ranges, which have equal bounds, always get
        // equal hashes.
        result = 29 * result + upperBound.hashCode();
        return result;
    }

    public String toString() {
        return new StringBuffer().append(lowerBound.toString()).append(strings[2]).append(upperBound.toString()).toString();
    }

        @SuppressWarnings({"unchecked", "RawUseOfParameterizedType"})
    public int compareTo(Object o) {
        Range range = (Range) o;
        // Tests the lower bounds with equals rather than compareTo. For 1..5 against 1..7 the
        // lower bounds are equal, so the upper bounds decide and the result is negative.
        if (!this.lowerBound.equals(range.lowerBound)) {
            return this.lowerBound.compareTo(range.lowerBound);
        } else {
            return this.upperBound.compareTo(range.upperBound);
        }
    }

    private static char[] prepareChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ (char) 19);
        }
        return chars;
    }

    // XORs each char with a key that repeats every five positions
    private static String decryptString(char[] charArray) {
        for (int i = 0, length = charArray.length; i < length; i++) {
            int key;
            switch (i % 5) {
            case 0:
                key = 59;
                break;
            case 1:
                key = 107;
                break;
            case 2:
                key = 126;
                break;
            case 3:
                key = 96;
                break;
            default:
                key = 19;
                break;
            }
            charArray[i] ^= (char) key;
        }
        return new String(charArray).intern();
    }
}
