/*
 * A reusable function that hands a collection, a stored selector and a ComparisonMode to
 * IterableUtils.fillWhile and returns the selector-typed value it produces. The one-argument
 * constructor uses ComparisonMode.DEFAULT as the mode.
 */
package com.elrorio.util.iterators;

import com.elrorio.util.functional.ComparisonMode;
import com.elrorio.util.functional.Selector;
import com.elrorio.util.functional.Function;

import java.util.Collection;

public class CollectionSelector<T, U extends Selector<? super T>>
        extends Function<Collection<T>, U> {
    private final U selector;
    private final ComparisonMode comparator;

    public CollectionSelector(U selector, ComparisonMode comparator) {

        this.selector = selector;
        this.comparator = comparator;
    }

    public CollectionSelector(U selector) {
        this(selector, ComparisonMode.DEFAULT);
    }

    @Override
    public U transform(Collection<T> collection) {
        return IterableUtils.fillWhile(collection, selector, comparator);
    }

}
