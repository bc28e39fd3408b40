package com.elrorio.util.io;

import com.elrorio.util.ArgChecks;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A wrapper {@link OutputStream} that passes bytes to an underlying {@link ChunkPipe}; {@link #flush()} calls
 * {@link ChunkPipe#waitUntilDrained()}
 */
public class SinkOutputStream extends OutputStream {

    private final ChunkPipe sink;
    private final byte[] singleByte;

    /**
     * Create an instance of {@link SinkOutputStream} that queues data into the specified sink
     *
     * @param   sink    the {@link ChunkPipe} into which byte arrays will be queued
     */
    public SinkOutputStream(ChunkPipe sink) {
        ArgChecks.requireNonNull(sink);
        this.sink = sink;
        singleByte = new byte[1];
    }

    @Override
    public void write(int b) throws IOException {
        singleByte[0] = (byte) b;
        write(singleByte);
    }

    @Override
    public void write(byte[] bytes, int offset, int len) throws IOException {
        sink.write(bytes, offset, len);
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
