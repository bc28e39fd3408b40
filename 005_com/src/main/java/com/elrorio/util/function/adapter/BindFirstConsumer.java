/*
 * Fixes the first argument of a BiConsumer to give a one-argument Consumer: each accept passes the
 * stored first value along with the given second value.
 */
package com.elrorio.util.function.adapter;

import com.elrorio.util.function.BiConsumer;
import com.elrorio.util.functional.Consumer;

public class BindFirstConsumer<F, S> extends Consumer<S> {

    private BiConsumer<? super F, ? super S> consumer;
    private F first;

    public BindFirstConsumer(BiConsumer<? super F, ? super S> consumer, F first) {
        this.consumer = consumer;
        this.first = first;
    }

    @Override
    public void accept(S second) {
        consumer.accept(first, second);
    }

}
