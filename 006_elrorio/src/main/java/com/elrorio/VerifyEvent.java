package com.elrorio;

import java.util.EventObject;

/**
 * Told to a {@link PgpListener} when {@link PgpUtil} has verified the signature of a file or message.
 */
public class VerifyEvent extends EventObject {

    /**
     * @param subject the file or message handled.
     * @param details the other files and keys of the operation.
     */
    public VerifyEvent(Object subject, Object... details) {
        // A null subject throws IllegalArgumentException from EventObject; getSource() returns the
        // subject.
        super(subject);
    }
}
