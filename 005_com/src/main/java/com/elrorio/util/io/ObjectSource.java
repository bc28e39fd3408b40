package com.elrorio.util.io;

import java.io.IOException;

/**
 * A source of <em>T</em> instances
 *
 */
public interface ObjectSource<T> {

    /**
     * Whether this object source has another object to read
     *
     * @return  {@code true} if this object source has another object to read, {@code false} otherwise
     */
    boolean hasNext2();

    /**
     * Reads and returns the next object
     *
     * @return  the next object
     *
     * @throws  IOException if any I/O error occurs
     */
    T next() throws IOException;
}
