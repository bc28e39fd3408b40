/*
 * Reports how far the transfer of one file has got, and in which direction. Listeners receive it
 * through transferProgress.
 */
package com.elrorio.inet.scp.events;

import com.elrorio.inet.scp.Scp;

public class ScpTransferProgressEvent extends ScpEvent {

    /** Directions of the transfer. */
    public static final int UPLOAD = 0;
    /**
     * The constructor stores direction without checking it against UPLOAD and DOWNLOAD.
     */
    public static final int DOWNLOAD = 1;

    private final String fileName;
    private final long transferred;
    private final long size;
    private final int direction;

    /**
     * All values are stored as given; nothing checks that transferred stays within size.
     */
    public ScpTransferProgressEvent(Scp scp, String fileName, long transferred, long size, int direction) {
        super(scp);
        this.fileName = fileName;
        this.transferred = transferred;
        this.size = size;
        this.direction = direction;
    }

    public String getFileName() {
        return fileName;
    }

    public long getTransferred() {
        return transferred;
    }

    public long getSize() {
        return size;
    }

    public int getDirection() {
        return direction;
    }

    /**
     * Calls transferProgress, the listener method for this event.
     */
    @Override
    public void accept(ScpEventListener listener) {
        listener.transferProgress(this);
    }
}
