package com.elrorio.util.keystore;

/**
 * Thrown when an unexpected error occurs during a KeyStore operation.
 */
public class KeyStoreLoadException extends Exception {

	/**
	 * Creates an exception with no detailed message.
	 */
	public KeyStoreLoadException() { }

	/**
	 * Creates an exception with the specified detail message.
	 *
	 * @param message the detail message content.
	 */
	public KeyStoreLoadException(String message) {
		super(message);
	}

	/**
	 * Creates an exception with the specified detail message and parent exception.
	 *
	 * @param message the detail message content.
	 * @param cause   the parent exception.
	 */
	public KeyStoreLoadException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * Creates an exception with the specified parent exception.
	 *
	 * @param cause the parent exception.
	 */
	public KeyStoreLoadException(Throwable cause) {
		super(cause);
	}

}
