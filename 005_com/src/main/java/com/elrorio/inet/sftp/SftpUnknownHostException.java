/*
 * SftpException subtype for unknown-host errors. Built from a cause alone, it takes the cause's
 * message, or the cause's toString when that message is null.
 */
package com.elrorio.inet.sftp;

import com.elrorio.util.Marker;

@Marker
public class SftpUnknownHostException extends SftpException {

	public SftpUnknownHostException(String message) {
		super(message);
	}

	public SftpUnknownHostException(String message, Throwable cause) {
		super(message, cause);
	}

	public SftpUnknownHostException(Throwable cause) {
		super(cause.getMessage() != null ? cause.getMessage() : cause.toString(), cause);
	}
}
