/*
 * Adapts an Enumeration to the Iterator interface: hasNext and next forward to hasMoreElements and
 * nextElement, and remove always throws because an Enumeration offers no way to delete. The static
 * factories wrap an enumeration as an Iterator or, through EnumerationIterable, as an Iterable.
 */
package com.elrorio.util.collect;

import java.util.Enumeration;
import java.util.Iterator;

public class EnumerationIterator<T> implements Iterator<T> {

    private final Enumeration<T> enumeration;
    private static final String MESSAGE;

    // Decodes the exception message.
    static {
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 7) {
                case 0:
                    key = 116;
                    break;
                case 1:
                    key = 113;
                    break;
                case 2:
                    key = 100;
                    break;
                case 3:
                    key = 104;
                    break;
                case 4:
                    key = 68;
                    break;
                case 5:
                    key = 21;
                    break;
                default:
                    key = 58;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (51 ^ key));
        }
        MESSAGE = new String(chars).intern();
    }

    public static <T> Iterator<T> iteratorOf(Enumeration<T> enumeration) {
        return new EnumerationIterator<T>(enumeration);
    }

    /**
     * Accepts a raw Enumeration, so the element type is not checked at this point.
     */
    public static <T> Iterable<T> iterableOf(final Enumeration enumeration) {
        return new EnumerationIterable(enumeration);
    }

    public EnumerationIterator(Enumeration<T> enumeration) {
        this.enumeration = enumeration;
    }

    @Override
    public boolean hasNext() {
        return enumeration.hasMoreElements();
    }

    @Override
    public T next() {
        // Past the last element, nextElement throws NoSuchElementException, which is also what the
        // Iterator contract expects here.
        return enumeration.nextElement();
    }

    @Override
    public void remove() {
        // The exception text is MESSAGE, built once in the static initializer.
        throw new UnsupportedOperationException(MESSAGE);
    }
}
