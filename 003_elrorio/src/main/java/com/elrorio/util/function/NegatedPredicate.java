/*
 * Predicate that returns the opposite of the wrapped predicate's result for each value.
 */
package com.elrorio.util.function;

public class NegatedPredicate<V> extends Predicate<V> {

    private final Predicate<? super V> predicate;

    public NegatedPredicate(Predicate<? super V> predicate) {
        this.predicate = predicate;
    }

    @Override
    public boolean test(V v) {
        return !predicate.test(v);
    }
}
