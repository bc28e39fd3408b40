package com.elrorio.inet.ftp;

import java.util.EventObject;

/**
 * Raised when a server-to-server transfer of a file failed. The event source is the server the
 * file comes from.
 */
public class FxpFailedEvent extends EventObject {

    private final Object target;
    private final String filename;
    /**
     * The exception that ended the transfer, handed to listeners as given.
     */
    private final Exception exception;

    /**
     * Extends EventObject, not FtpEvent, so it is delivered by calling FxpListener.fxpFailed
     * directly.
     */
    public FxpFailedEvent(Object source, Object target, String filename, Exception exception) {
        super(source);
        this.target = target;
        this.filename = filename;
        this.exception = exception;
    }

    public Object getTarget() {
        return target;
    }

    public String getFilename() {
        return filename;
    }

    public Exception getException() {
        return exception;
    }
}
