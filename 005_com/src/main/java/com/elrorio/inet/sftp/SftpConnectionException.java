/*
 * Marks SFTP connection errors as their own SftpException subtype. Built from a cause alone, it
 * takes the cause's message, or the cause's toString when that message is null.
 */
package com.elrorio.inet.sftp;

import com.elrorio.util.Marker;

@Marker
public class SftpConnectionException extends SftpException {

	public SftpConnectionException(String message) {
		super(message);
	}

	public SftpConnectionException(String message, Throwable cause) {
		super(message, cause);
	}

	public SftpConnectionException(Throwable cause) {
		super(cause.getMessage() != null ? cause.getMessage() : cause.toString(), cause);
	}
}
