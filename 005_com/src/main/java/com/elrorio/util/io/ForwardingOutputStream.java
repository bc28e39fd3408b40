/*
 * Adapts a ChunkQueue to OutputStream: writes hand byte ranges to the queue, flush blocks on the
 * queue's waitUntilDrained, and close closes the queue. Single-byte writes reuse one lazily
 * created one-byte array, which is why an instance should not be written from several threads at
 * once.
 */
package com.elrorio.util.io;

import com.elrorio.util.ArgChecks;

import java.io.IOException;
import java.io.OutputStream;

public class ForwardingOutputStream extends OutputStream {

    private final ChunkQueue sink;
    private byte[] singleByteBuffer;

    public ForwardingOutputStream(ChunkQueue sink) {
        ArgChecks.checkNotNull(sink);
        this.sink = sink;
    }

    @Override
    public void write(int b) throws IOException {
        if (singleByteBuffer == null) {
            singleByteBuffer = new byte[1];
        }
        singleByteBuffer[0] = (byte) b;
        write(singleByteBuffer);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        sink.write(b, off, len);
    }

    @Override
    public void flush() throws IOException {
        sink.waitUntilDrained();
    }

    @Override
    public void close() {
        sink.close();
    }
}
