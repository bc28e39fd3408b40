/*
 * Opens a Storage for a given key and reports failure as a StorageException.
 */
package com.elrorio.util.io;

public interface StorageFactory<T, K> {

    Storage<T> open(K key) throws StorageException;

}
