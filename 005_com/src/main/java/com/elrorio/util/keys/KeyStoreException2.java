package com.elrorio.util.keys;

/**
 * Exception thrown by the key store utilities.
 */
public class KeyStoreException2 extends Exception {
    
    /**
     * Constructs an instance of <code>KeyStoreException2</code> without details message
     */
    public KeyStoreException2() 
	{
		super();
	}

    /**
     * Constructs an instance of <code>KeyStoreException2</code> with details message
     * @param message detail message
     */
    public KeyStoreException2( String message ) 
	{
		super(message);
	}

    /**
     * Constructs an instance of <code>KeyStoreException2</code> with details message and cause.
     * @param message detail message
     * @param cause original exception
     */
    public KeyStoreException2(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Constructs an instance of <code>KeyStoreException2</code> with cause.
     * @param cause original exception
     */
    public KeyStoreException2(Throwable cause) {
        super(cause.getMessage() != null ? cause.getMessage() : cause.toString(), cause);
    }

}
