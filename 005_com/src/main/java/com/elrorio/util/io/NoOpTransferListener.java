/*
 * Listener that ignores all read and write events; it is shared as TransferListener.NO_OP.
 */
package com.elrorio.util.io;

final class NoOpTransferListener implements TransferListener {

    @Override
    public void onRead(CountingOutputStream outputStream, long read) {}

    @Override
    public void onWrite(CountingOutputStream outputStream, long written) {}

}
