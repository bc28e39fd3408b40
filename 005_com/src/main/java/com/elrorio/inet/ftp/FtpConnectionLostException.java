package com.elrorio.inet.ftp;

/**
 * Thrown when reading from or writing to the control connection fails.
 */
public class FtpConnectionLostException extends FtpException {

    /**
     * A subclass of FtpException, so existing FtpException handlers catch it too.
     */
    public FtpConnectionLostException(String message, Exception cause) {
        super(message, cause);
    }
}
