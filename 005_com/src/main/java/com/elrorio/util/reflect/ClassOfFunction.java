package com.elrorio.util.reflect;

import com.elrorio.util.function.Transformer;

/**
 * Returns class of supplied target.
 */
public class ClassOfFunction extends Transformer<Object, Class> {

    @Override
    public Class apply(Object target) {

        return (target != null) ? target.getClass() : null;
    }
}
