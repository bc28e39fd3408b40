/*
 * Maps a name of type T to a StreamResource, or fails with SourceException.
 */
package com.elrorio.util.io;

public interface SourceFactory<T> {

    StreamResource open(T name) throws SourceException;
    void close();
}
