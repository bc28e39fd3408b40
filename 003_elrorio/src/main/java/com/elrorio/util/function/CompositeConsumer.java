/*
 * Consumer that passes each value to two consumers, first and then second. If first throws, second
 * is not called.
 */
package com.elrorio.util.function;

public class CompositeConsumer<V> extends Consumer<V> {

    private final Consumer<? super V> first;

    private final Consumer<? super V> second;

    // Package-visible entry point, as in CompositeBiConsumer.
    CompositeConsumer(Consumer<? super V> first, Consumer<? super V> second, PlaceholderOne unused) {
        this.first = first;
        this.second = second;
    }

    @Override
    public void accept(V v) {
        first.accept(v);
        second.accept(v);
    }
}
