/*
 * SftpException subtype for timeouts. The cause-only constructor uses the cause's message, or its
 * toString when there is none.
 */
package com.elrorio.inet.sftp;

import com.elrorio.util.Marker;

@Marker
public class SftpTimeoutException extends SftpException {

	public SftpTimeoutException(String message) {
		super(message);
	}

	public SftpTimeoutException(String message, Throwable cause) {
		super(message, cause);
	}

	public SftpTimeoutException(Throwable cause) {
		super(cause.getMessage() != null ? cause.getMessage() : cause.toString(), cause);
	}
}
