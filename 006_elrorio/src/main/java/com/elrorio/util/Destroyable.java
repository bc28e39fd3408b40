package com.elrorio.util;

/**
 * Something that releases its resources and bindings when destroyed.
 */
public interface Destroyable {

    /**
     * After this call the object holds none of its resources or bindings.
     */
    void destroy();
}
