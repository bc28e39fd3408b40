/*
 * Combines two BiConsumer instances into one that passes each pair of arguments to both, in a
 * fixed order, so that a single consumer can stand for a sequence of two.
 */
package com.elrorio.util.function;

public class ChainedBiConsumer<T, U> extends BiConsumer<T, U> {

    private BiConsumer<? super T, ? super U> first;
    private BiConsumer<? super T, ? super U> second;

    private ChainedBiConsumer(BiConsumer<? super T, ? super U> first, BiConsumer<? super T, ? super U> second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public void accept(T v1, U v2) {
        // The first consumer always runs before the second, with the same two arguments. If the
        // first one throws, the second is never called.
        first.accept(v1, v2);
        second.accept(v1, v2);
    }

    // Package-level constructor; the last argument is unused.
    ChainedBiConsumer(BiConsumer first, BiConsumer second, BiConsumerAccess access) {
        this(first, second);
    }

}
