/*
 * Two-argument OR. It keeps a flat list of BiPredicates and returns true as soon as one accepts
 * the pair, or false if none does.
 */
package com.elrorio.util.function;

import com.elrorio.util.CollectionFactory;

import java.util.List;

public class BiOrPredicate<T, U> extends BiPredicate<T, U> {

    private final List<BiPredicate<? super T, ? super U>> predicates = CollectionFactory.newArrayList();

    public BiOrPredicate(BiPredicate<? super T, ? super U> pred1, BiPredicate<? super T, ? super U> pred2) {
        addPredicate(pred1);
        addPredicate(pred2);
    }

    @Override
    public boolean test(T obj1, U obj2) {
        // Checking follows insertion order and stops at the first true, so later predicates may
        // never run.
        for (final BiPredicate<? super T, ? super U> predicate : predicates) {
            final boolean test = predicate.test(obj1, obj2);
            if (test) {
                return true;
            }
        }
        return false;
    }

    /**
     * Nested BiOrPredicates are unpacked into this list, so a.or(b, c) holds [a, b, c]. Any other
     * predicate is kept as one entry.
     */
    private void addPredicate(BiPredicate<? super T, ? super U> predicate) {
        if (predicate instanceof BiOrPredicate) {
            final BiOrPredicate<T, U> orPredicate = (BiOrPredicate<T, U>) predicate;
            predicates.addAll(orPredicate.predicates);
        }
        else {
            predicates.add(predicate);
        }
    }
}
