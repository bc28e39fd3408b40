package com.elrorio.inet.bsd;

import java.util.EventObject;

/**
 * Raised when bytes of the remote command's output have been read: the running total and the last block.
 */
public class BsdBytesReceivedEvent extends EventObject {

    /**
     * A long running sum across blocks; e.g. after blocks of 4096 and 1024, total is 5120 and
     * bytes 1024.
     */
    private final long total;
    private final int bytes;

    public BsdBytesReceivedEvent(Object source, long total, int bytes) {
        super(source);
        this.total = total;
        this.bytes = bytes;
    }

    public long getTotal() {
        return total;
    }

    public int getBytes() {
        return bytes;
    }
}
