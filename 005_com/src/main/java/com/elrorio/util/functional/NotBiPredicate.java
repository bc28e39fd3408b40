/*
 * Negates a wrapped bi-predicate, passing both arguments through and inverting the result; the
 * wrapped predicate runs on every call.
 */
package com.elrorio.util.functional;

public class NotBiPredicate<T, U> extends BiPredicate<T, U> {
    private BiPredicate<? super T, ? super U> predicate;

    public NotBiPredicate(BiPredicate<? super T, ? super U> predicate) {
        this.predicate = predicate;
    }

    @Override
    public boolean test(T t, U u) {
        return !predicate.test(t, u);
    }
}
