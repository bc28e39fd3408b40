/*
 * Drains an iterator into a list of the elements that pass a predicate, using
 * IteratorUtils.filterToList. With the no-argument constructor a TruePredicate keeps everything.
 */
package com.elrorio.util.collect;

import com.elrorio.util.functional.Function;
import com.elrorio.util.functional.Predicate;
import com.elrorio.util.functional.TruePredicate;

import java.util.Iterator;
import java.util.List;

public class FilterIteratorToList<T> extends Function<Iterator<T>, List<T>> {

    private final Predicate<? super T> predicate;

    public FilterIteratorToList(Predicate<? super T> predicate) {
        this.predicate = predicate;
    }

    public FilterIteratorToList() {
        this(new TruePredicate());
    }

    @Override
    public List<T> apply(Iterator<T> source) {
        return IteratorUtils.filterToList(source, predicate);
    }
}
