/*
 * Lets a two-argument BiConsumer stand where a BiFunction is expected: apply passes both arguments
 * to the consumer and then returns null, whatever R is declared as.
 */
package com.elrorio.util.function.adapter;

import com.elrorio.util.function.BiConsumer;
import com.elrorio.util.function.BiFunction;

public class BiConsumerFunction<F, S, R> extends BiFunction<F, S, R> {

    private BiConsumer<? super F, ? super S> consumer;

    public static <F, S, R> BiFunction<F, S, R> of(BiConsumer<? super F, ? super S> consumer) {
        return new BiConsumerFunction<>(consumer);
    }

    public BiConsumerFunction(BiConsumer<? super F, ? super S> consumer) {
        this.consumer = consumer;
    }

    @Override
    public R apply(F first, S second) {
        consumer.accept(first, second);
        return null;
    }

}
