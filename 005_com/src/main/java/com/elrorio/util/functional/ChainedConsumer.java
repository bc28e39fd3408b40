/*
 * Runs two consumers on the same value in order, first then second; an exception from the first
 * stops the second from running.
 */
package com.elrorio.util.functional;

public class ChainedConsumer<T> extends Consumer<T> {
    private Consumer<? super T> first;
    private Consumer<? super T> second;

    private ChainedConsumer(Consumer<? super T> first, Consumer<? super T> second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public void accept(T t) {
        first.accept(t);
        second.accept(t);
    }

    // Package-private entry point used by Consumer.andThen.
    ChainedConsumer(Consumer first, Consumer second, ConsumerConstructorToken token) {
        // The token argument is never read, so the null passed by Consumer.andThen is enough to
        // pick this overload.
        this(first, second);
    }
}
