/*
 * BiFunction that returns its second argument and ignores the first, with an unchecked cast to the
 * result type.
 */
package com.elrorio.util.function;

public class SecondArgument<F, S, R> extends BiFunction<F, S, R> {

    public static <F, S, R> BiFunction<F, S, R> create() {
        return new SecondArgument<F, S, R>();
    }

    @Override
    public R apply(F first, S second) {
        return (R) second;
    }
}
