package com.elrorio.util.io;

import java.io.IOException;

/**
 * An interface for receptacles (e.g. a file) that store received objects.
 *
 */
public interface Sink<T> {

    boolean isWritable();
    void write(T object) throws IOException;
}
