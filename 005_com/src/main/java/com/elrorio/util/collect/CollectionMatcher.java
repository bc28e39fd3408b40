/*
 * Turns a two-argument matcher into a one-argument predicate over a fixed collection: test binds
 * the tested value as the matcher's first argument and reports whether IteratorUtils.find locates
 * any element that pairs with it.
 */
package com.elrorio.util.collect;

import com.elrorio.util.functional.BiPredicate;
import com.elrorio.util.functional.Predicate;
import com.elrorio.util.function.adapter.BindFirstPredicate;

import java.util.Collection;

public class CollectionMatcher<T, U> extends Predicate<T> {

    private final Collection<U> collection;
    private final BiPredicate<? super T, ? super U> matcher;

    private CollectionMatcher(Collection<U> collection,
                              BiPredicate<? super T, ? super U> matcher) {
        this.collection = collection;
        this.matcher = matcher;
    }

    @Override
    public boolean test(T precondition) {
        return IteratorUtils.find(collection, new BindFirstPredicate(matcher, precondition)) != null;
    }
}
