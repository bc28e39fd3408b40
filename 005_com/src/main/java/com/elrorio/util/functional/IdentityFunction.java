/*
 * Returns its input unchanged; the cast to R is unchecked, so no conversion happens.
 */
package com.elrorio.util.functional;

public class IdentityFunction<V, R> extends Function<V, R> {

    public static <V, R> Function<V, R> identity() {
        return new IdentityFunction<>();
    }

    @Override
    public R apply(V v) {
        return (R) v;
    }
}
