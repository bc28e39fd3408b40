/*
 * Base type for two-argument boolean tests, with static negation and fluent and/or composition.
 * and and or fold their arguments left to right, wrapping the running result each time, so
 * a.and(b, c) becomes AndBiPredicate(AndBiPredicate(a, b), c), which flattens to one list of
 * three.
 */
package com.elrorio.util.functional;

import java.io.Serializable;

public abstract class BiPredicate<F, S> implements Serializable {

    public static <F, S> BiPredicate<F, S> not(BiPredicate<? super F, ? super S> predicate) {
        return new NotBiPredicate<F, S>(predicate);
    }

    public abstract boolean test(F firstValue, S secondValue);

    /**
     * With no arguments the loop does nothing and this itself is returned.
     */
    public BiPredicate<F, S> and(BiPredicate<? super F, ? super S>... andPredicates) {
        BiPredicate<F, S> composed = this;
        for (BiPredicate<? super F, ? super S> andPredicate : andPredicates)
            composed = new AndBiPredicate<F, S>(composed, andPredicate);
        return composed;
    }

    public BiPredicate<F, S> or(BiPredicate<? super F, ? super S>... orPredicates) {
        BiPredicate<F, S> composed = this;
        for (BiPredicate<? super F, ? super S> orPredicate : orPredicates)
            composed = new OrBiPredicate<F, S>(composed, orPredicate);
        return composed;
    }
}
