/*
 * Function over functions: it holds one value and returns whatever the supplied function yields
 * for it, so several functions can be evaluated on the same input.
 */
package com.elrorio.util.function;

import com.elrorio.util.functional.Function;

public class ValueApplier<V, R> extends Function<Function<V, R>, R> {

    private final V value;

    public ValueApplier(final V value) {
        this.value = value;
    }

    @Override
    public R apply(Function<V, R> vrFunction) {
        return vrFunction.apply(value);
    }
}
