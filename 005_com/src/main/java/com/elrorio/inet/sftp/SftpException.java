/*
 * Base IOException for SFTP errors, so callers can catch them with their ordinary I/O handling.
 */
package com.elrorio.inet.sftp;

import com.elrorio.util.Marker;

import java.io.IOException;

@Marker
public class SftpException extends IOException {

    private static final long serialVersionUID = -2096199834119721214L;

    /**
     * Returns any SftpException unchanged, subclasses included, so repeated wrapping does not
     * nest. Anything else becomes the cause of a new SftpException.
     */
    public static SftpException wrap(Throwable t) {
        return t instanceof SftpException
                ? (SftpException) t
                : new SftpException(t);
    }

    public SftpException() {
    }

    public SftpException(String message) {
        super(message);
    }

    public SftpException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Falls back to toString when the cause has no message. A null cause throws
     * NullPointerException.
     */
    public SftpException(Throwable cause) {
        super(cause.getMessage() != null ? cause.getMessage() : cause.toString(), cause);
    }
}
