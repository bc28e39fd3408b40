/*
 * Serializes a value of type T onto a caller-supplied OutputStream, reporting failures as
 * IOException.
 */
package com.elrorio.util.io;

import java.io.IOException;
import java.io.OutputStream;

public interface StreamWriter<T> {

    void write(T t, OutputStream s) throws IOException;
}
