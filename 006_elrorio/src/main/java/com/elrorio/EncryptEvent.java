package com.elrorio;

import java.util.EventObject;

/**
 * Told to a {@link PgpListener} when {@link PgpUtil} has encrypted (and maybe signed) a file or message.
 */
public class EncryptEvent extends EventObject {

    /**
     * @param subject the file or message handled.
     * @param details the other files and keys of the operation.
     */
    public EncryptEvent(Object subject, Object... details) {
        // The subject must not be null; EventObject rejects it with IllegalArgumentException.
        super(subject);
    }
}
