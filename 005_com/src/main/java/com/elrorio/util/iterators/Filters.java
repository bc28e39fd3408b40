/*
 * Wraps an iterator so that each next applies the function to the next source item, lazily, with
 * one call per item; hasNext and remove go straight to the source.
 */
package com.elrorio.util.iterators;

import com.elrorio.util.functional.Function;

import java.util.Iterator;

/**
 * Iterators that hand on each item transformed.
 */
public class Filters {

    public static <T, U> Iterator<U> transform(final Iterator<T> iterator, final Function<? super T, ? extends U> transformer) {
        return new Iterator<U>() {
            @Override
            public boolean hasNext() {
                return iterator.hasNext();
            }

            @Override
            public U next() {
                return transformer.apply(iterator.next());
            }

            // Removes the source item last returned, so the source iterator's rules apply; over an
            // array source this throws UnsupportedOperationException.
            @Override
            public void remove() {
                iterator.remove();
            }
        };
    }

    public static <T, U> Iterator<U> transform(T[] elements, Function<? super T, ? extends U> transformer) {
        return transform(ArrayIterators.iterator(elements), transformer);
    }
}
