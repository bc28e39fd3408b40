/*
 * Wraps one ObjectReader call so that an EOFException becomes a null result; any other IOException
 * still propagates to the caller.
 */
package com.elrorio.util.io;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public class EofSafeReader {

    public static <T> T readOrNull(ObjectReader<T> reader, InputStream in) throws IOException {
        try {
            return reader.read(in);
        } catch (EOFException ignore) {
            return null;
        }
    }

    /**
     * Private constructor: the class only holds static helpers.
     */
    private EofSafeReader() {}
}
