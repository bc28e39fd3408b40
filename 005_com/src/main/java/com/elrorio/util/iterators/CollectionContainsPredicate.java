/*
 * A predicate that holds for an argument when at least one element of the stored collection
 * matches it. Matching uses a two-argument matcher with the argument bound as its first input, and
 * the search runs through IterableUtils.find.
 */
package com.elrorio.util.iterators;

import com.elrorio.util.functional.Predicate;
import com.elrorio.util.functional.BiPredicate;
import com.elrorio.util.function.adapter.BindFirstPredicate;

import java.util.Collection;

public class CollectionContainsPredicate<T, U>
        extends Predicate<T> {
    private final Collection<U> items;
    private final BiPredicate<? super T, ? super U> matcher;

    CollectionContainsPredicate(Collection<U> items,
            BiPredicate<? super T, ? super U> matcher) {

        this.items = items;
        this.matcher = matcher;
    }

    @Override
    public boolean test(T arg) {
        return IterableUtils.find(items, new BindFirstPredicate(matcher, arg)) != null;
    }
}
