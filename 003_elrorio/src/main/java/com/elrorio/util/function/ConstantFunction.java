package com.elrorio.util.function;

public class ConstantFunction<T, U> extends Transformer<T, U> {

    private final U value;

    public ConstantFunction(U value) {
        this.value = value;
    }

    @Override
    public U apply(T t) {
        return value;
    }
}
