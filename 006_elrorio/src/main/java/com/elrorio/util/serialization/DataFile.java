package com.elrorio.util.serialization;

import java.io.IOException;

/**
 * An object stored in a data source in some format (XML, properties).
 */
public interface DataFile {

    /**
     * Whether the stored data can be reached, e.g. before read.
     */
    boolean isAvailable();

    void write(Object object) throws IOException;

    Object read() throws IOException;
}
