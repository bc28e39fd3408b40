package com.elrorio.util.serialization;

/**
 * An object could not be written or read.
 */
public class SerializationException extends java.io.IOException {

    /**
     * An IOException, so callers that handle I/O failures catch it too.
     */
    public SerializationException(String message) {
        super(message);
    }

    public SerializationException(Throwable cause) {
        super(cause);
    }
}
