/*
 * A reusable function that drains an iterator into the list IterableUtils.filter builds from it
 * using a fixed predicate. The no-argument constructor uses a TruePredicate.
 */
package com.elrorio.util.iterators;

import com.elrorio.util.functional.Predicate;
import com.elrorio.util.functional.TruePredicate;
import com.elrorio.util.functional.Function;

import java.util.Iterator;
import java.util.List;

public class IteratorFilterTransformer<T> extends Function<Iterator<T>, List<T>> {

    private final Predicate<? super T> predicate;

    public IteratorFilterTransformer(Predicate<? super T> predicate) {

        this.predicate = predicate;
    }

    public IteratorFilterTransformer() {
        this(new TruePredicate());
    }

    @Override
    public List<T> apply(Iterator<T> iterator) {
        return IterableUtils.filter(iterator, predicate);
    }
}
