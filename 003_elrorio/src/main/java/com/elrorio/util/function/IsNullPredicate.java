/*
 * Predicate that is true exactly when the tested value is null; create returns a new typed
 * instance.
 */
package com.elrorio.util.function;

public class IsNullPredicate<V> extends Predicate<V> {

    @Override
    public boolean test(V v) {
        return v == null;
    }

    public static <T> Predicate<T> create() {
        return new IsNullPredicate<T>();
    }
}
