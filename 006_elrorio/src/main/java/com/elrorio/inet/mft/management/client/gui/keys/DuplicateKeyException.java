package com.elrorio.inet.mft.management.client.gui.keys;

/**
 * The key ring holds a key of that user id already.
 */
public class DuplicateKeyException extends Exception {

    /**
     * The user id becomes the exception message.
     */
    public DuplicateKeyException(String id, Throwable cause) {
        super(id, cause);
    }
}
