package com.elrorio.inet;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * How the bytes of one transfer are copied (FTP TYPE/MODE, compression): {@link #transfer} sends local data
 * out, {@link #receive} takes incoming data in. Each closes its source (transfer) or target (receive) when done
 * and reports progress and the end to the listener.
 */
public interface TransferStrategy {

    /**
     * in is the local source, and the strategy closes it when done.
     */
    void transfer(InputStream in, OutputStream out, TransferListener listener);

    /**
     * out is the local target, and the strategy closes it when done.
     */
    void receive(InputStream in, OutputStream out, TransferListener listener);
}
