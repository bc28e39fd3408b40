/*
 * Wraps a BiPredicate and returns the opposite of its result for the same pair of arguments;
 * BiPredicate.negate builds it.
 */
package com.elrorio.util.function;

public class NegatedBiPredicate<T, U> extends BiPredicate<T, U> {

    private final BiPredicate<? super T, ? super U> predicate;

    public NegatedBiPredicate(BiPredicate<? super T, ? super U> predicate) {
        this.predicate = predicate;
    }

    @Override
    public boolean test(T obj1, U obj2) {
        final boolean test = predicate.test(obj1, obj2);
        return !test;
    }
}
