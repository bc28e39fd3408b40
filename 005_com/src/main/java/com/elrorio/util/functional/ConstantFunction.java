/*
 * Function that ignores its input and returns the value it was built with, including null.
 */
package com.elrorio.util.functional;

public class ConstantFunction<T, U> extends Function<T, U> {
    private U value;

    public ConstantFunction(U value) {
        this.value = value;
    }

    @Override
    public U apply(T t) {
        return this.value;
    }
}
