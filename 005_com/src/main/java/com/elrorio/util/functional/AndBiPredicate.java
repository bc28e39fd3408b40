/*
 * Combines bi-predicates with logical AND, keeping them in one flat list so that nested
 * conjunctions do not nest deeper. test runs them in insertion order and returns false at the
 * first one that fails.
 */
package com.elrorio.util.functional;

import java.util.LinkedList;
import java.util.List;

public class AndBiPredicate<T, U> extends BiPredicate<T, U> {
    private List<BiPredicate<? super T, ? super U>> predicates = new LinkedList<BiPredicate<? super T, ? super U>>();

    public AndBiPredicate(BiPredicate<? super T, ? super U> first, BiPredicate<? super T, ? super U> second) {
        addPredicate(first);
        addPredicate(second);
    }

    @Override
    public boolean test(T t, U u) {
        for (BiPredicate<? super T, ? super U> predicate : predicates)
            if (!predicate.test(t, u))
                return false;
        return true;
    }

    /**
     * An AndBiPredicate operand is spliced in by copying its list, so a.and(b).and(c) holds [a, b,
     * c] rather than nested pairs.
     */
    private void addPredicate(BiPredicate<? super T, ? super U> predicate) {
        if (predicate instanceof AndBiPredicate)
            predicates.addAll(((AndBiPredicate<T, U>) predicate).predicates);
        else
            predicates.add(predicate);
    }

}
