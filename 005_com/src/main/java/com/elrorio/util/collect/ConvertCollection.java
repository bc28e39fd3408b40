/*
 * Passes the elements of a collection to a consumer through IteratorUtils.addWhile, gated by a
 * BooleanCondition, and returns the result typed as that consumer. The one-argument constructor
 * uses BooleanCondition.TRUE.
 */
package com.elrorio.util.collect;

import com.elrorio.util.functional.BooleanCondition;
import com.elrorio.util.functional.Consumer;
import com.elrorio.util.functional.Function;

import java.util.Collection;

public class ConvertCollection<T, U extends Consumer<? super T>> extends Function<Collection<T>, U> {

    private final U converter;
    private final BooleanCondition strategy;

    public ConvertCollection(U converter, BooleanCondition strategy) {
        this.converter = converter;
        this.strategy = strategy;
    }

    public ConvertCollection(U converter) {
        this(converter, BooleanCondition.TRUE);
    }

    @Override
    public U apply(Collection<T> source) {
        return IteratorUtils.addWhile(source, converter, strategy);
    }
}
