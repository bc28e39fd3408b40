/*
 * Maps an object to its runtime class for argument type inference.
 */
package com.elrorio.util.reflect;

import com.elrorio.util.functional.Function;

/**
 * Returns class of supplied target.
 */
public class ClassOfFunction extends Function<Object, Class> {

    @Override
    public Class apply(Object target) {

        // Null gives null, not an exception.
        return (target != null) ? target.getClass() : null;
    }
}
