package com.elrorio.util.collections;

/**
 * Decides whether an object is the one looked for.
 */
public interface Criterion {

    boolean isSuitable(Object object);
}
