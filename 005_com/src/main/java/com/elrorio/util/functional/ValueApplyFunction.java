/*
 * Holds one value and applies whatever function it is given to that value, reversing the usual
 * roles.
 */
package com.elrorio.util.functional;

public class ValueApplyFunction<V, R> extends Function<Function<V, R>, R> {
    private V v;

    public ValueApplyFunction(V v) {
        this.v = v;
    }

    @Override
    public R apply(Function<V, R> function) {
        return function.apply(v);
    }
}
