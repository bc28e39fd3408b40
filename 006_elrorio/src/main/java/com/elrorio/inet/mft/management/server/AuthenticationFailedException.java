package com.elrorio.inet.mft.management.server;

/**
 * Thrown when a manager client's password does not match the configured one.
 */
public class AuthenticationFailedException extends Exception {

	/**
	 * The message is passed to Exception unchanged.
	 */
	public AuthenticationFailedException(String message) {
		super(message);
	}
}
