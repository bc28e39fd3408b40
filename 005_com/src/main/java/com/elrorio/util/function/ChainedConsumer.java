/*
 * Combines two AbstractVisitor instances into one that hands each value to both of them in turn,
 * so that callers needing one visitor can be given two.
 */
package com.elrorio.util.function;

public class ChainedConsumer<T> extends AbstractVisitor<T> {

    private AbstractVisitor<? super T> first;
    private AbstractVisitor<? super T> second;

    private ChainedConsumer(AbstractVisitor<? super T> first, AbstractVisitor<? super T> second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public void accept(T v) {
        // The order is fixed, first and then second, each receiving the same value. An exception
        // from the first one stops the call before the second runs.
        first.accept(v);
        second.accept(v);
    }

    // Package-level constructor; the last argument is unused.
    ChainedConsumer(AbstractVisitor first, AbstractVisitor second, AbstractVisitorAccess access) {
        this(first, second);
    }

}
