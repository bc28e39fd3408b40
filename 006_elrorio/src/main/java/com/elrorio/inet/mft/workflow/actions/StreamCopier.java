/*
 * Copies everything from one input stream to one output stream on its own thread, then closes
 * both. Any error during the copy is swallowed, so the starting code never learns whether the copy
 * completed.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;

import java.io.InputStream;
import java.io.OutputStream;

class StreamCopier extends Thread {
    private final InputStream in;
    private final OutputStream out;

    /**
     * Takes ownership of both streams, which must be non-null; Assert checks each one before it is
     * stored.
     */
    public StreamCopier(InputStream in, OutputStream out) {
        Assert.notNull(in);
        this.in = in;
        Assert.notNull(out);
        this.out = out;
    }

    public void run() {
        try {
            IOTools.copy(in, out);
        } catch (Throwable ignore) {
            // copy errors are ignored; both streams are closed below
        } finally {
            // The input is closed before the output, and both closes run whether or not the copy
            // failed.
            IOTools.close(in);
            IOTools.close(out);
        }
    }
}
