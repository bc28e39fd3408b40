package com.elrorio.util.collections;

/**
 * Suitable: objects of exactly the given class.
 */
public class ClassEqualityCriterion implements Criterion {

    private final Class type;

    public ClassEqualityCriterion(Class type) {
        this.type = type;
    }

    public boolean isSuitable(Object object) {
        return object != null && type.equals(object.getClass());
    }
}
