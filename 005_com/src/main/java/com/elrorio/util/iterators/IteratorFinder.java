/*
 * A reusable function that returns the first element of an iterator matching a fixed predicate,
 * via IterableUtils.findFirstOr. It uses a default fixed at construction, which is null for the
 * one-argument constructor; the iterator is consumed as it is searched.
 */
package com.elrorio.util.iterators;

import com.elrorio.util.functional.Predicate;
import com.elrorio.util.functional.Function;

import java.util.Iterator;

public class IteratorFinder<T> extends Function<Iterator<T>, T> {

    private final Predicate<? super T> predicate;
    private final T defaultValue;

    public IteratorFinder(Predicate<? super T> predicate, T defaultValue) {

        this.predicate = predicate;
        this.defaultValue = defaultValue;
    }

    public IteratorFinder(Predicate<? super T> predicate) {
        this(predicate, null);
    }

    @Override
    public T apply(Iterator<T> iterator) {
        return IterableUtils.findFirstOr(iterator, predicate, defaultValue);
    }

}
