/*
 * Runs two BiConsumers in sequence with the same pair of arguments; BiConsumer.andThen builds it
 * through the package-visible constructor.
 */
package com.elrorio.util.function;

public class CompositeBiConsumer<T, U> extends BiConsumer<T, U> {

    private final BiConsumer<? super T, ? super U> first;
    private final BiConsumer<? super T, ? super U> second;

    private CompositeBiConsumer(BiConsumer<? super T, ? super U> first, BiConsumer<? super T, ? super U> second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public void accept(T first, U second) {
        // The first consumer always runs before the second, and if it throws, the second is
        // skipped.
        this.first.accept(first, second);
        this.second.accept(first, second);
    }

    // Package-visible entry point to the private constructor.
    CompositeBiConsumer(BiConsumer first, BiConsumer second, PlaceholderTwo unused) {
        // The PlaceholderTwo parameter only tells this signature apart from the private one;
        // callers pass null.
        this(first, second);
    }
}
