package com.elrorio.util.collections;

/**
 * Suitable: objects equal to the given value.
 */
public class EqualityCriterion implements Criterion {

    private final Object value;

    public EqualityCriterion(Object value) {
        this.value = value;
    }

    public boolean isSuitable(Object object) {
        return value == null ? object == null : value.equals(object);
    }
}
