/*
 * Lets a one-argument Consumer act as a Function: apply hands the value to the consumer and then
 * returns null, whatever R is declared as.
 */
package com.elrorio.util.function.adapter;

import com.elrorio.util.functional.Consumer;
import com.elrorio.util.functional.Function;

public class ConsumerFunction<V, R> extends Function<V, R> {

    private Consumer<? super V> consumer;

    public static <V, R> Function<V, R> of(Consumer<? super V> consumer) {
        return new ConsumerFunction<>(consumer);
    }

    public ConsumerFunction(Consumer<? super V> consumer) {
        this.consumer = consumer;
    }

    @Override
    public R apply(V value) {
        consumer.accept(value);
        return null;
    }

}
