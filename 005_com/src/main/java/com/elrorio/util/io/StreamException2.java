/*
 * Checked exception offering the four standard Exception constructors for message and cause, with
 * no fields or behaviour of its own.
 */
package com.elrorio.util.io;

public class StreamException2 extends Exception {

    public StreamException2() {
    }

    public StreamException2(String message) {
        super(message);
    }

    public StreamException2(String message, Throwable cause) {
        super(message, cause);
    }

    public StreamException2(Throwable cause) {
        super(cause);
    }
}
