package com.elrorio.util.io;

/**
 * Instances of this object are responsible for creating {@link ReadWriter} instances from keys
 */
public interface ReadWriterFactory<T, K> {

    ReadWriter<T> open(K key) throws StreamException2;
}
