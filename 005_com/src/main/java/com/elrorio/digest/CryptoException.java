/*
 * Unchecked exception for crypto failures, offering the four usual constructor forms.
 */
package com.elrorio.digest;

public class CryptoException extends RuntimeException {

    public CryptoException() {
    }

    public CryptoException(String message) {
        super(message);
    }

    public CryptoException(String message, Throwable cause) {
        super(message, cause);
    }

    public CryptoException(Throwable cause) {
        // A null message falls back to cause.toString(); a null cause throws NullPointerException.
        super((cause.getMessage() != null ? cause.getMessage() : cause.toString()), cause);
    }
    
}
