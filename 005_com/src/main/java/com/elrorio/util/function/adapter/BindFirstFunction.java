/*
 * Fixes the first argument of a BiFunction to give a one-argument Function: apply calls the
 * wrapped function with the stored first value and the given second value.
 */
package com.elrorio.util.function.adapter;

import com.elrorio.util.function.BiFunction;
import com.elrorio.util.functional.Function;

public class BindFirstFunction<F, S, R> extends Function<S, R> {

    private BiFunction<? super F, ? super S, ? extends R> function;
    private F first;

    public BindFirstFunction(BiFunction<? super F, ? super S, ? extends R> function, F first) {
        this.function = function;
        this.first = first;
    }

    @Override
    public R apply(S second) {
        return function.apply(first, second);
    }

}
