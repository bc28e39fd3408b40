/*
 * Combines bi-predicates with logical OR, keeping them in one flat list. test checks them in
 * insertion order and returns true at the first match, so later predicates run only when all
 * earlier ones fail.
 */
package com.elrorio.util.functional;

import java.util.LinkedList;
import java.util.List;

public class OrBiPredicate<T, U> extends BiPredicate<T, U> {
    private List<BiPredicate<? super T, ? super U>> predicates = new LinkedList<BiPredicate<? super T, ? super U>>();

    public OrBiPredicate(BiPredicate<? super T, ? super U> first, BiPredicate<? super T, ? super U> second) {
        addPredicate(first);
        addPredicate(second);
    }

    @Override
    public boolean test(T t, U u) {
        for (BiPredicate<? super T, ? super U> predicate : predicates)
            if (predicate.test(t, u))
                return true;
        return false;
    }

    /**
     * An OrBiPredicate operand is spliced in by copying its list, so a.or(b).or(c) holds [a, b, c]
     * rather than nested pairs.
     */
    private void addPredicate(BiPredicate<? super T, ? super U> predicate) {
        if (predicate instanceof OrBiPredicate)
            predicates.addAll(((OrBiPredicate<T, U>) predicate).predicates);
        else
            predicates.add(predicate);
    }

}
