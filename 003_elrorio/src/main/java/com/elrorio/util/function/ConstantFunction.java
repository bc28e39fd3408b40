/*
 * Function that ignores its input and always returns the value given at construction, which may be
 * null.
 */
package com.elrorio.util.function;

import com.elrorio.util.functional.Function;

public class ConstantFunction<T, U> extends Function<T, U> {

    private final U value;

    public ConstantFunction(U value) {
        this.value = value;
    }

    @Override
    public U apply(T t) {
        return value;
    }
}
