/*
 * Adapts an Enumeration to the Iterator interface by forwarding hasNext and next to
 * hasMoreElements and nextElement, so all iteration state lives in the wrapped Enumeration.
 */
package com.elrorio.util.iterators;

import java.util.Enumeration;
import java.util.Iterator;

public class EnumerationIterator<T> implements Iterator<T> {

    public static <T> Iterator<T> asIterator(Enumeration<T> enumeration) {
        return new EnumerationIterator<T>(enumeration);
    }

    /**
     * Takes a raw Enumeration and wraps it in an EnumerationIterable, so it can be used where an
     * Iterable is expected.
     */
    public static <T> Iterable<T> asIterable(final Enumeration enumeration) {
        return new EnumerationIterable(enumeration);
    }

    private final Enumeration<T> enumeration;

    public EnumerationIterator(Enumeration<T> enumeration) {
        this.enumeration = enumeration;
    }

    @Override
    public boolean hasNext() {
        return enumeration.hasMoreElements();
    }

    @Override
    public T next() {
        return enumeration.nextElement();
    }

    @Override
    public void remove() {
        // An Enumeration offers no way to delete elements, so removal always fails with
        // UnsupportedOperationException.
        throw new UnsupportedOperationException(message);
    }

    private static final String message = "".intern();
}
