package com.elrorio.util.reflect;

import com.elrorio.util.Preconditions;

/**
 * Contains mapping between a primitive type and its associated wrapper class.
 */
public class PrimitiveMapping {

    public final Class primitive;

    public final Class wrapper;

    public PrimitiveMapping(Class primitive, Class wrapper) {

        Preconditions.checkNotNull(primitive);
        this.primitive = primitive;
        Preconditions.checkNotNull(wrapper);
        this.wrapper = wrapper;
    }
}
