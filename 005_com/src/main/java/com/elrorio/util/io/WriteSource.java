/*
 * Accepts values one at a time, with writeAllowed paired to write.
 */
package com.elrorio.util.io;

import java.io.IOException;

public interface WriteSource<T> {
    boolean writeAllowed();
    void write(T value) throws IOException;
}
