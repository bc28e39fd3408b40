package com.elrorio.util.collections;

/**
 * Decides whether two objects, one of each collection, match.
 */
public interface PairCriterion {

    boolean isSuitable(Object first, Object second);
}
