/*
 * Accepts only non-null objects whose runtime class is exactly the given one; subclass instances
 * fail.
 */
package com.elrorio.util.collections;

import com.elrorio.util.a.Predicate;

/**
 * Suitable: objects of exactly the given class.
 */
public class ClassEqualityCriterion implements Predicate {

    private final Class type;

    /**
     * A null type makes test throw for any non-null object.
     */
    public ClassEqualityCriterion(Class type) {
        this.type = type;
    }

    public boolean test(Object object) {
        return object != null && type.equals(object.getClass());
    }
}
