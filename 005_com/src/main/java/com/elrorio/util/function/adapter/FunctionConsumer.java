/*
 * Lets a Function returning Boolean act as a Consumer: accept calls the function and drops the
 * result without unboxing it, so a null result causes no error.
 */
package com.elrorio.util.function.adapter;

import com.elrorio.util.functional.Consumer;
import com.elrorio.util.functional.Function;

public class FunctionConsumer<V> extends Consumer<V> {

    private Function<? super V, Boolean> function;

    public static <V> Consumer<V> of(Function<? super V, Boolean> function) {
        return new FunctionConsumer<>(function);
    }

    public FunctionConsumer(Function<? super V, Boolean> function) {
        this.function = function;
    }

    @Override
    public void accept(V value) {
        function.apply(value);
    }

}
