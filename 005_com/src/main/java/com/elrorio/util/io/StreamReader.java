/*
 * Decodes one value of type T from an input stream.
 */
package com.elrorio.util.io;

import java.io.IOException;
import java.io.InputStream;

public interface StreamReader<T> {

  T read(InputStream stream) throws IOException;

}
