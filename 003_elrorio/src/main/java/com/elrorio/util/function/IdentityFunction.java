/*
 * Function that returns its input as is, with an unchecked cast to the result type;
 * PatternReplacer.fromMap starts its chain with it.
 */
package com.elrorio.util.function;

import com.elrorio.util.functional.Function;

public class IdentityFunction<V, R> extends Function<V, R> {

    public static <V, R> Function<V, R> create() {
        return new IdentityFunction<V, R>();
    }

    @Override
    public R apply(V v) {
        return (R) v;
    }
}
