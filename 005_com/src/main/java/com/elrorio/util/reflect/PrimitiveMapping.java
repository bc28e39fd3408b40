package com.elrorio.util.reflect;

import com.elrorio.util.ArgChecks;

/**
 * Contains mapping between a primitive type and its associated wrapper class.
 */
public class PrimitiveMapping {

    public final Class primitive;

    public final Class wrapper;

    public PrimitiveMapping(Class primitive, Class wrapper) {

        ArgChecks.checkNotNull(primitive);
        this.primitive = primitive;
        ArgChecks.checkNotNull(wrapper);
        this.wrapper = wrapper;
    }
}
