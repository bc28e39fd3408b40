/*
 * Two-argument counterpart of AndPredicate. It holds a flat list of BiPredicates and is true only
 * when every one accepts the pair.
 */
package com.elrorio.util.function;

import com.elrorio.util.CollectionFactory;

import java.util.List;

public class BiAndPredicate<T, U> extends BiPredicate<T, U> {

    private final List<BiPredicate<? super T, ? super U>> predicates = CollectionFactory.newArrayList();

    public BiAndPredicate(BiPredicate<? super T, ? super U> pred1, BiPredicate<? super T, ? super U> pred2) {
        addPredicate(pred1);
        addPredicate(pred2);
    }

    @Override
    public boolean test(T obj1, U obj2) {
        // Predicates are checked in insertion order. Once one returns false the rest are skipped,
        // so any side effects in them may not run.
        for (final BiPredicate<? super T, ? super U> predicate : predicates) {
            final boolean test = predicate.test(obj1, obj2);
            if (test) {
                continue;
            }
            return false;
        }
        return true;
    }

    /**
     * A nested BiAndPredicate contributes its members rather than itself, so chains from
     * BiPredicate.and produce one flat list. Any other predicate, including a BiOrPredicate, is
     * added as a single entry.
     */
    private void addPredicate(BiPredicate<? super T, ? super U> predicate) {
        if (predicate instanceof BiAndPredicate) {
            final BiAndPredicate<T, U> andPredicate = (BiAndPredicate<T, U>) predicate;
            predicates.addAll(andPredicate.predicates);
        }
        else {
            predicates.add(predicate);
        }
    }
}
