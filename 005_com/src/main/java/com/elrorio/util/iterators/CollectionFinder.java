/*
 * A reusable function that returns the first element of a collection matching a fixed predicate,
 * using IterableUtils.findFirstOr. The default value fixed at construction is passed along with
 * it; the one-argument constructor sets that default to null.
 */
package com.elrorio.util.iterators;

import com.elrorio.util.functional.Predicate;
import com.elrorio.util.functional.Function;

import java.util.Collection;

public class CollectionFinder<T> extends Function<Collection<T>, T> {

    private final Predicate<? super T> predicate;
    private final T defaultValue;

    public CollectionFinder(Predicate<? super T> predicate, T defaultValue) {

        this.predicate = predicate;
        this.defaultValue = defaultValue;
    }

    public CollectionFinder(Predicate<? super T> predicate) {
        this(predicate, null);
    }

    @Override
    public T apply(Collection<T> collection) {
        return IterableUtils.findFirstOr(collection, predicate, defaultValue);
    }

}
