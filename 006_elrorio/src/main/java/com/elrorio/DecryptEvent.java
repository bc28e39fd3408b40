package com.elrorio;

import java.util.EventObject;

/**
 * Told to a {@link PgpListener} when {@link PgpUtil} has decrypted a file or message.
 */
public class DecryptEvent extends EventObject {

    /**
     * @param subject the file or message handled.
     * @param details the other files and keys of the operation.
     */
    public DecryptEvent(Object subject, Object... details) {
        // The subject must not be null; EventObject rejects it.
        super(subject);
    }
}
