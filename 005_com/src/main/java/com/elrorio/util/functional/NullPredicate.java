/*
 * Predicate that accepts only null; isNull builds a new instance on each call.
 */
package com.elrorio.util.functional;

public class NullPredicate<V> extends Predicate<V> {

    public static <T> Predicate<T> isNull() {
        return new NullPredicate<T>();
    }

    @Override
    public boolean test(V v) {
        return v == null;
    }
}
