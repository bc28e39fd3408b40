/*
 * IOException for authentication failures that can carry a cause, kept in its own field and
 * returned by getCause in place of the superclass value.
 */
package com.elrorio.inet.ssh.authentication;

import com.elrorio.util.ArgChecks;

import java.io.IOException;

public class AuthenticationException
	extends IOException
{

	private Throwable cause;
	public static boolean strictMode;

	public AuthenticationException() {}

	public AuthenticationException(String message) {
		super(message);
	}

	public AuthenticationException(Throwable cause) {
		ArgChecks.checkNotNull(cause);
		this.cause = cause;
	}

	public Throwable getCause() {
		return cause;
	}

}
