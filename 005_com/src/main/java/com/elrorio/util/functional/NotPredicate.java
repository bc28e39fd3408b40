/*
 * Negates a wrapped predicate, passing the value through and inverting its result.
 */
package com.elrorio.util.functional;

public class NotPredicate<T> extends Predicate<T> {
    private Predicate<? super T> predicate;

    public NotPredicate(Predicate<? super T> predicate) {
        this.predicate = predicate;
    }

    @Override
    public boolean test(T t) {
        return !predicate.test(t);
    }
}
