/*
 * Turns a BiFunction returning Boolean into a BiPredicate by forwarding both arguments to the
 * function.
 */
package com.elrorio.util.function.adapter;

import com.elrorio.util.function.BiFunction;
import com.elrorio.util.functional.BiPredicate;

public class BiFunctionPredicate<F, S> extends BiPredicate<F, S> {

    private BiFunction<? super F, ? super S, Boolean> function;

    public static <F, S> BiPredicate<F, S> of(BiFunction<? super F, ? super S, Boolean> function) {
        return new BiFunctionPredicate<>(function);
    }

    public BiFunctionPredicate(BiFunction<? super F, ? super S, Boolean> function) {
        this.function = function;
    }

    @Override
    public boolean test(F first, S second) {
        // The Boolean result is auto-unboxed, so a function that returns null makes test throw a
        // NullPointerException.
        return function.apply(first, second);
    }

}
