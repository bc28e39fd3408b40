/*
 * Forwards hasNext and next to the hasMoreElements and nextElement methods of the enumeration
 * stored in an EnumerationIterable, and refuses removal.
 */
package com.elrorio.util;

import java.util.Iterator;

class EnumerationIterator implements Iterator {

    final EnumerationIterable iterable;

    EnumerationIterator(EnumerationIterable iterable) {
        this.iterable = iterable;
    }

    @Override
    public boolean hasNext() {
        return iterable.enumeration.hasMoreElements();
    }

    @Override
    public Object next() {
        // Past the end, nextElement throws NoSuchElementException, which matches what Iterator
        // callers expect.
        return iterable.enumeration.nextElement();
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException();
    }
}
