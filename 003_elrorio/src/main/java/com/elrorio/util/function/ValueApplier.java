package com.elrorio.util.function;

public class ValueApplier<V, R> extends Transformer<Transformer<V, R>, R> {

    private final V value;

    public ValueApplier(final V value) {
        this.value = value;
    }

    @Override
    public R apply(Transformer<V, R> vrFunction) {
        return vrFunction.apply(value);
    }
}
