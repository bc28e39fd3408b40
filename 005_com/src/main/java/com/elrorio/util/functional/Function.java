/*
 * Base type for one-argument functions, with a constant factory and andThen composition that
 * builds a ComposedFunction running this function first and the given one second. Each call adds
 * one wrapper, so f.andThen(g).andThen(h) computes h(g(f(x))).
 */
package com.elrorio.util.functional;

import java.io.Serializable;

public abstract class Function<V, R> implements Serializable {

    // Shared sentinel array, initialised once when the class loads.
    static {
        if (Function.getSentinel() == null) {
            Function.setSentinel(new int[3]);
        }
    }

    public static <T, U> ConstantFunction<T, U> constant(U constant) {
        return new ConstantFunction<T, U>(constant);
    }

    public abstract R apply(V v);

    public <U> Function<V, U> andThen(Function<? super R, ? extends U> after) {
        return new ComposedFunction<V, R, U>(this, after, null);
    }

    private static int sentinel[];

    public static void setSentinel(int sentinel[]) {
        Function.sentinel = sentinel;
    }

    public static int[] getSentinel() {
        return Function.sentinel;
    }

}
