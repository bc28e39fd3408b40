/*
 * A checked exception with the four usual constructors (none, message, message with cause, cause),
 * each of which forwards to Exception. It also carries a public static int counter.
 */
package com.elrorio.util.serialization.streamcodec;

public class Converter$ConvertionException extends Exception {
    public static int flowCounter;

    public Converter$ConvertionException() {
    }

    public Converter$ConvertionException(final String message) {
        super(message);
    }

    public Converter$ConvertionException(final String message, final Throwable cause) {
        super(message, cause);
    }

    public Converter$ConvertionException(final Throwable cause) {
        super(cause);
    }
}
