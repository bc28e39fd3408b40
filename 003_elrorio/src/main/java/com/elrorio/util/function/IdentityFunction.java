package com.elrorio.util.function;

public class IdentityFunction<V, R> extends Transformer<V, R> {

    public static <V, R> Transformer<V, R> create() {
        return new IdentityFunction<V, R>();
    }

    @Override
    public R apply(V v) {
        return (R) v;
    }
}
