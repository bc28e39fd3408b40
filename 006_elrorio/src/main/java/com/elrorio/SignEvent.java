package com.elrorio;

import java.util.EventObject;

/**
 * Told to a {@link PgpListener} when {@link PgpUtil} has signed a file or message.
 */
public class SignEvent extends EventObject {

    /**
     * @param subject the file or message handled.
     * @param details the other files and keys of the operation.
     */
    public SignEvent(Object subject, Object... details) {
        // A null subject throws IllegalArgumentException from EventObject; getSource() returns the
        // subject.
        super(subject);
    }
}
