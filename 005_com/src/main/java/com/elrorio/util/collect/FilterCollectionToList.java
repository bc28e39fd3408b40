/*
 * Collects the elements of a collection that satisfy a predicate into a new list through
 * IteratorUtils.filterToList. The no-argument constructor uses TruePredicate, which keeps every
 * element.
 */
package com.elrorio.util.collect;

import com.elrorio.util.functional.Function;
import com.elrorio.util.functional.Predicate;
import com.elrorio.util.functional.TruePredicate;

import java.util.Collection;
import java.util.List;

public class FilterCollectionToList<T> extends Function<Collection<T>, List<T>> {

    private final Predicate<? super T> predicate;

    public FilterCollectionToList(Predicate<? super T> predicate) {
        this.predicate = predicate;
    }

    public FilterCollectionToList() {
        this(new TruePredicate());
    }

    @Override
    public List<T> apply(Collection<T> source) {
        return IteratorUtils.filterToList(source, predicate);
    }
}
