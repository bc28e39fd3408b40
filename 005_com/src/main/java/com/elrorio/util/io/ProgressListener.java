/*
 * Callbacks that receive running read or write totals for a CountingInputStream; NO_OP does
 * nothing.
 */
package com.elrorio.util.io;

public interface ProgressListener {

    ProgressListener NO_OP = new NoOpProgressListener();

    void onRead(CountingInputStream stream, long totalRead);

    void onWrite(CountingInputStream stream, long totalWritten);

}
