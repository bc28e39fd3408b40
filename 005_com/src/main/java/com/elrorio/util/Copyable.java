package com.elrorio.util;

/**
 * A value that can hand out a copy of itself.
 */
public interface Copyable<T> {

    /**
     * Returns a copy of this value; how deep the copy goes is left to each implementation.
     */
    T copy();
}
