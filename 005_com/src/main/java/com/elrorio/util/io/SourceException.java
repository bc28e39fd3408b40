/*
 * Checked exception declared by SourceFactory.open; its constructors mirror Exception's message
 * and cause forms.
 */
package com.elrorio.util.io;

public class SourceException extends Exception {

    public SourceException() {
    }

    public SourceException(String message) {
        super(message);
    }

    public SourceException(String message, Throwable cause) {
        super(message, cause);
    }

    public SourceException(Throwable cause) {
        super(cause);
    }
}
