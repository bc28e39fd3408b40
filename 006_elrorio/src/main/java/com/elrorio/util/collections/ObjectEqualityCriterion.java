package com.elrorio.util.collections;

/**
 * Two objects match when they are equal.
 */
public class ObjectEqualityCriterion implements PairCriterion {

    public boolean isSuitable(Object first, Object second) {
        return first == null ? second == null : first.equals(second);
    }
}
