/*
 * Adapts an Enumeration so it can drive a for-each loop, with iterator handing out an
 * EnumerationIterator over the same stored enumeration. Since every iterator reads from that one
 * enumeration, the elements can be walked only once, and a second loop sees only what the first
 * left behind.
 */
package com.elrorio.util;

import java.util.Enumeration;
import java.util.Iterator;

public class EnumerationIterable<T> implements Iterable<T> {

    final Enumeration<T> enumeration;
    private static final String TO_STRING_PREFIX;

    // Decodes the string constant used by toString.
    static {
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 49;
                    break;
                case 1:
                    key = 75;
                    break;
                case 2:
                    key = 116;
                    break;
                case 3:
                    key = 123;
                    break;
                default:
                    key = 80;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        TO_STRING_PREFIX = new String(chars).intern();
    }

    /**
     * Takes a raw Enumeration, so the element type T is only what the caller assumes.
     */
    public static <T> Iterable<T> wrap(Enumeration enumeration) {
        return new EnumerationIterable<>(enumeration);
    }

    public EnumerationIterable(Enumeration<T> enumeration) {
        // The null check runs at construction, before the field is set, rather than on first
        // iteration.
        ArgChecks.checkNotNull(enumeration);
        this.enumeration = enumeration;
    }

    /** {@inheritDoc} */
    @Override
    public String toString() {
        return TO_STRING_PREFIX + enumeration + '}';
    }

    @Override
    public Iterator<T> iterator() {
        return new EnumerationIterator(this);
    }
}
