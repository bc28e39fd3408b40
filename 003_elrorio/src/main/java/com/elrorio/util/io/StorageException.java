package com.elrorio.util.io;

/**
 * Raised when a {@link StorageFactory} cannot open a storage.
 */
public class StorageException extends Exception {

    public StorageException(String message) {
        // The message is the only detail carried.
        super(message);
    }
}
