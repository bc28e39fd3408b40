package com.elrorio.util.functions;

import com.elrorio.util.functional.Function;

/**
 * Casts each value to the wanted type.
 */
public class CastTransformer<T, U> extends Function<T, U> {

    @Override
    @SuppressWarnings("unchecked")
    public U apply(T value) {
        return (U) value;
    }
}
