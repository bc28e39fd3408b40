/*
 * Fixes the second argument of a BiConsumer to give a one-argument Consumer: accept passes the
 * given first value along with the stored second value.
 */
package com.elrorio.util.function.adapter;

import com.elrorio.util.function.BiConsumer;
import com.elrorio.util.functional.Consumer;

public class BindSecondConsumer<F, S> extends Consumer<F> {

    private BiConsumer<? super F, ? super S> consumer;
    private S second;

    public BindSecondConsumer(BiConsumer<? super F, ? super S> consumer, S second) {
        this.consumer = consumer;
        this.second = second;
    }

    @Override
    public void accept(F first) {
        consumer.accept(first, second);
    }

}
