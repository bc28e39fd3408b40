/*
 * Callbacks that receive read or written counts for a CountingOutputStream; NO_OP does nothing.
 */
package com.elrorio.util.io;

public interface TransferListener {

    TransferListener NO_OP = new NoOpTransferListener();

    void onRead(CountingOutputStream stream, long read);

    void onWrite(CountingOutputStream stream, long written);

}
