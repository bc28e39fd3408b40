/*
 * Feeds the elements of an iterator to a consumer through IteratorUtils.addWhile, gated by a
 * BooleanCondition, and returns the consumer type. The iterator is advanced by the call, so
 * reusing it yields only what remains.
 */
package com.elrorio.util.collect;

import com.elrorio.util.functional.BooleanCondition;
import com.elrorio.util.functional.Consumer;
import com.elrorio.util.functional.Function;

import java.util.Iterator;

public class ConvertIterator<T, U extends Consumer<? super T>> extends Function<Iterator<T>, U> {

    private final U converter;
    private final BooleanCondition strategy;

    public ConvertIterator(U converter, BooleanCondition strategy) {
        this.converter = converter;
        this.strategy = strategy;
    }

    public ConvertIterator(U converter) {
        this(converter, BooleanCondition.TRUE);
    }

    @Override
    public U apply(Iterator<T> source) {
        return IteratorUtils.addWhile(source, converter, strategy);
    }
}
