/*
 * Iterates an array through a fixed-size list view, so remove on the iterator throws
 * UnsupportedOperationException.
 */
package com.elrorio.util.iterators;

import java.util.Arrays;
import java.util.Iterator;

/**
 * Iterators over arrays.
 */
public class ArrayIterators {

    public static <T> Iterator<T> iterator(T[] elements) {
        return Arrays.asList(elements).iterator();
    }
}
