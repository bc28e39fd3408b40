package com.elrorio.util.io;

import java.io.IOException;

/**
 * This interface provides a generic way to store objects in underlying resources.
 * It provides a way to check whether this storage is readable
 * and/or writeable as well as the methods to read and write objects.
 *
 * @param <T> type of objects that will be stored by objects implementing this interface
 */
public interface Storage<T> {

    /**
     * Checks whether the storage is writable.
     *
     * @return {@code true} if data can be written to this storage; {@code false}
     * otherwise
     */
    public boolean isWritable();

    /**
     * Checks whether the storage is readable.
     *
     * @return {@code true} if data can be read from this storage; {@code false}
     * otherwise
     */
    public boolean isReadable();

    /**
     * Stores the specified object in the underlying storage.
     *
     * @param object object to store
     *
     * @throws IOException if error occurs while writing underlying resource
     */
    public void write(T object) throws IOException;

    /**
     * Reads the object from the underlying storage.
     *
     * @return object that was read from the storage
     *
     * @throws IOException if error occurs while reading underlying resource
     */
    public T read() throws IOException;

}
