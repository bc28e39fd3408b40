/*
 * Searches an iterator for an element matching a predicate with IteratorUtils.findOrDefault,
 * returning the default otherwise. The one-argument constructor sets that default to null.
 */
package com.elrorio.util.collect;

import com.elrorio.util.functional.Function;
import com.elrorio.util.functional.Predicate;

import java.util.Iterator;

public class FindInIterator<T> extends Function<Iterator<T>, T> {

    private final Predicate<? super T> predicate;
    private final T defaultValue;

    public FindInIterator(Predicate<? super T> predicate,
                          T defaultValue) {
        this.predicate = predicate;
        this.defaultValue = defaultValue;
    }

    public FindInIterator(Predicate<? super T> predicate) {
        this(predicate, null);
    }

    @Override
    public T apply(Iterator<T> source) {
        return IteratorUtils.findOrDefault(source, predicate, defaultValue);
    }
}
