/*
 * A reusable function that hands an iterator, a stored selector and a ComparisonMode to
 * IterableUtils.fillWhile and returns the selector-typed value it produces. The one-argument
 * constructor uses ComparisonMode.DEFAULT.
 */
package com.elrorio.util.iterators;

import com.elrorio.util.functional.ComparisonMode;
import com.elrorio.util.functional.Selector;
import com.elrorio.util.functional.Function;

import java.util.Iterator;

public class IteratorSelector<T, U extends Selector<? super T>>
        extends Function<Iterator<T>, U> {
    private final U selector;
    private final ComparisonMode comparator;

    public IteratorSelector(U selector, ComparisonMode comparator) {

        this.selector = selector;
        this.comparator = comparator;
    }

    public IteratorSelector(U selector) {
        this(selector, ComparisonMode.DEFAULT);
    }

    @Override
    public U transform(Iterator<T> iterator) {
        return IterableUtils.fillWhile(iterator, selector, comparator);
    }

}
