package com.elrorio;

import java.util.EventObject;

/**
 * Told to a {@link PgpListener} when {@link PgpUtil} has written a key pair.
 */
public class KeyPairEvent extends EventObject {

    /**
     * @param subject the file or message handled.
     * @param details the other files and keys of the operation.
     */
    public KeyPairEvent(Object subject, Object... details) {
        // The subject must not be null; EventObject rejects it.
        super(subject);
    }
}
