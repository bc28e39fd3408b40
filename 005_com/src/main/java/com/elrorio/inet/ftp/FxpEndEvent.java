package com.elrorio.inet.ftp;

import java.util.EventObject;

/**
 * Raised when a server-to-server transfer of a file has ended. The event source is the
 * server the file comes from.
 */
public class FxpEndEvent extends EventObject {

    /**
     * The other end of the transfer. Like the source, it is kept as a plain Object.
     */
    private final Object target;
    private final String filename;

    /**
     * Extends EventObject, not FtpEvent, so it has no accept and goes straight to an FxpListener.
     */
    public FxpEndEvent(Object source, Object target, String filename) {
        super(source);
        this.target = target;
        this.filename = filename;
    }

    public Object getTarget() {
        return target;
    }

    public String getFilename() {
        return filename;
    }
}
