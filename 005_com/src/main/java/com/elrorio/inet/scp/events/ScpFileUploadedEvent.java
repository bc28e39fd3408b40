/*
 * Reports a finished upload with the file's name, size and transfer time, and routes itself to
 * fileUploaded through accept.
 */
package com.elrorio.inet.scp.events;

import com.elrorio.inet.scp.Scp;

public class ScpFileUploadedEvent extends ScpEvent {

    private final String fileName;
    private final long size;
    private final long duration;

    public ScpFileUploadedEvent(Scp scp, String fileName, long size, long duration) {
        super(scp);
        this.fileName = fileName;
        this.size = size;
        this.duration = duration;
    }

    public String getFileName() {
        return fileName;
    }

    public long getSize() {
        return size;
    }

    /** Milliseconds the transfer took. */
    public long getDuration() {
        return duration;
    }

    /**
     * Calls fileUploaded, the listener method for this event type, so a listener never has to test
     * the event's class.
     */
    @Override
    public void accept(ScpEventListener listener) {
        listener.fileUploaded(this);
    }
}
