package com.elrorio.util.io;

import java.io.IOException;
import java.io.InputStream;

/**
 * An object capable of deserializing <em>T</em> instances from {@link InputStream}s
 *
 */
public interface Deserializer<T> {

    T read(InputStream in) throws IOException;
}
