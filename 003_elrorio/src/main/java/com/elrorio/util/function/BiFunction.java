/*
 * Abstract function of two arguments producing a result, implemented here by FirstArgument and
 * SecondArgument.
 */
package com.elrorio.util.function;

public abstract class BiFunction<F, S, R> {

    public abstract R apply(F first, S second);
}
