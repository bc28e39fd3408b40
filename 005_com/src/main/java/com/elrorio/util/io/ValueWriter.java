/*
 * Encodes one value of type T onto an output stream.
 */
package com.elrorio.util.io;

import java.io.IOException;
import java.io.OutputStream;

public interface ValueWriter<T> {

    void write(T value, OutputStream stream) throws IOException;

}
