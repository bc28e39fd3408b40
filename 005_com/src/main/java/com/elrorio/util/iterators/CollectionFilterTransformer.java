/*
 * A reusable function that maps a collection to the list IterableUtils.filter builds from it using
 * a fixed predicate. The no-argument constructor uses a TruePredicate.
 */
package com.elrorio.util.iterators;

import com.elrorio.util.functional.Predicate;
import com.elrorio.util.functional.TruePredicate;
import com.elrorio.util.functional.Function;

import java.util.Collection;
import java.util.List;

public class CollectionFilterTransformer<T> extends Function<Collection<T>, List<T>> {

    private final Predicate<? super T> predicate;

    public CollectionFilterTransformer(Predicate<? super T> predicate) {

        this.predicate = predicate;
    }

    public CollectionFilterTransformer() {
        this(new TruePredicate());
    }

    @Override
    public List<T> apply(Collection<T> collection) {
        return IterableUtils.filter(collection, predicate);
    }
}
