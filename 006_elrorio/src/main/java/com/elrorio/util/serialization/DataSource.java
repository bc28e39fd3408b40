package com.elrorio.util.serialization;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Where serialized data is kept: a file, memory, a resource, or another source seen through a cipher.
 */
public interface DataSource {

    /**
     * Whether the source can be used, e.g. before opening a stream.
     */
    boolean isAvailable();

    InputStream getInputStream() throws IOException;

    OutputStream getOutputStream() throws IOException;
}
