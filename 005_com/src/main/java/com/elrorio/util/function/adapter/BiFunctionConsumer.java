/*
 * Lets a BiFunction that returns Boolean stand where a BiConsumer is expected: accept calls the
 * function with both arguments and drops the result, so only its side effects count.
 */
package com.elrorio.util.function.adapter;

import com.elrorio.util.function.BiConsumer;
import com.elrorio.util.function.BiFunction;

public class BiFunctionConsumer<F, S> extends BiConsumer<F, S> {

    private BiFunction<? super F, ? super S, Boolean> function;

    public static <F, S> BiConsumer<F, S> of(BiFunction<? super F, ? super S, Boolean> function) {
        return new BiFunctionConsumer<>(function);
    }

    public BiFunctionConsumer(BiFunction<? super F, ? super S, Boolean> function) {
        this.function = function;
    }

    @Override
    public void accept(F first, S second) {
        function.apply(first, second);
    }

}
