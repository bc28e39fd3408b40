/*
 * Listener that ignores all read and write progress; it is shared as ProgressListener.NO_OP.
 */
package com.elrorio.util.io;

final class NoOpProgressListener implements ProgressListener {

    @Override
    public void onRead(CountingInputStream stream, long totalRead) {}

    @Override
    public void onWrite(CountingInputStream stream, long totalWritten) {}

}
