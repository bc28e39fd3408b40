/*
 * Fixes the second argument of a BiFunction to give a one-argument Function: apply calls the
 * wrapped function with the given first value and the stored second value.
 */
package com.elrorio.util.function.adapter;

import com.elrorio.util.function.BiFunction;
import com.elrorio.util.functional.Function;

public class BindSecondFunction<F, S, R> extends Function<F, R> {

    private BiFunction<? super F, ? super S, ? extends R> function;
    private S second;

    public BindSecondFunction(BiFunction<? super F, ? super S, ? extends R> function, S second) {
        this.function = function;
        this.second = second;
    }

    @Override
    public R apply(F first) {
        return function.apply(first, second);
    }

}
