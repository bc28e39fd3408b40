/*
 * Yields values one at a time, with readAllowed paired to read.
 */
package com.elrorio.util.io;

import java.io.IOException;

public interface ReadSource<T> {
    boolean readAllowed();
    T read() throws IOException;
}
