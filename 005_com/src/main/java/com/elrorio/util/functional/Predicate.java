/*
 * Base type for one-argument boolean tests, with static negation and fluent and/or composition
 * that wraps the running result once per argument, left to right.
 */
package com.elrorio.util.functional;

import java.io.Serializable;

public abstract class Predicate<V> implements Serializable {

    public static <V> Predicate<V> not(Predicate<? super V> predicate) {
        return new NotPredicate<V>(predicate);
    }

    public abstract boolean test(V v);

    /**
     * With no arguments this is returned unchanged; a.and(b, c) flattens to AndPredicate [a, b,
     * c].
     */
    public Predicate<V> and(Predicate<? super V>... andPredicates) {
        Predicate<V> composed = this;
        for (Predicate<? super V> andPredicate : andPredicates)
            composed = new AndPredicate<V>(composed, andPredicate);
        return composed;
    }

    public Predicate<V> or(Predicate<? super V>... orPredicates) {
        Predicate<V> composed = this;
        for (Predicate<? super V> orPredicate : orPredicates)
            composed = new OrPredicate<V>(composed, orPredicate);
        return composed;
    }
}
