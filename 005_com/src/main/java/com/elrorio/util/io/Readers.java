/*
 * A non-instantiable holder whose method turns an EOFException from a Deserializer into a null
 * result.
 */
package com.elrorio.util.io;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Utility methods for working with Deserializers
 */
public class Readers {

    public static <T> T readOrNull(Deserializer<T> deserializer, InputStream in) throws IOException {
        try {
            return deserializer.read(in);
        } catch (EOFException error) {
            return null;
        }
    }

    private Readers() {
        // do nothing
    }
}
