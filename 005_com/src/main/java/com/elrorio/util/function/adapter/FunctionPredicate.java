/*
 * Turns a Function returning Boolean into a Predicate by forwarding the value to the function.
 */
package com.elrorio.util.function.adapter;

import com.elrorio.util.functional.Function;
import com.elrorio.util.functional.Predicate;

public class FunctionPredicate<V> extends Predicate<V> {

    private Function<? super V, Boolean> function;

    public static <V> Predicate<V> of(Function<? super V, Boolean> function) {
        return new FunctionPredicate<>(function);
    }

    public FunctionPredicate(Function<? super V, Boolean> function) {
        this.function = function;
    }

    @Override
    public boolean test(V value) {
        // The Boolean result is auto-unboxed, so a function that returns null makes test throw a
        // NullPointerException.
        return function.apply(value);
    }

}
