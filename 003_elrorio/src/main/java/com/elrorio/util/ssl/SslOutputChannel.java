/*
 * Encrypts the caller's application buffer through the SSLEngine into a packet buffer and writes
 * the result to a stream through an NIO channel. Each write wraps the data, growing the packet
 * buffer and wrapping again while the engine reports overflow, then sends whatever bytes the
 * buffer holds. write is synchronized, so concurrent callers never interleave on the shared packet
 * buffer. The closed flag becomes true once a wrap reports CLOSED.
 */
package com.elrorio.util.ssl;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.WritableByteChannel;

import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLEngineResult;
import javax.net.ssl.SSLException;

/**
 * Wraps application data through an {@link SSLEngine} and writes it to a stream.
 */
class SslOutputChannel {

    private final SSLEngine engine;
    private final WritableByteChannel channel;
    private ByteBuffer outBuffer;
    private SSLEngineResult lastResult;
    private boolean closed;

    private SslOutputChannel(SSLEngine engine, OutputStream stream) {
        this.engine = engine;
        this.channel = Channels.newChannel(stream);
        this.outBuffer = SslBuffers.PACKET.allocate(this.engine);
    }

    public synchronized void write(ByteBuffer appBuffer) throws IOException {
        // Wrapping finishes before anything is sent, so a failed wrap writes nothing to the stream
        // for this call.
        wrapAll(appBuffer);
        flushOutBuffer();
    }

    public boolean isClosed() {
        return closed;
    }

    private void wrapAll(ByteBuffer appBuffer) throws SSLException {
        // Resets the packet buffer to write mode once, before the first wrap of this call.
        outBuffer.clear();
        while (true) {
            wrapBuffer(appBuffer);
            if (isBufferOverflow()) {
                growOutBuffer();
            }
            // The status is checked again after growing because lastResult is unchanged, so every
            // overflow loops back to wrap into the larger buffer.
            if (isBufferOverflow()) {
                continue;
            }
            updateClosed();
            return;
        }
    }

    private void flushOutBuffer() throws IOException {
        // Skips the channel call when the wrap produced no bytes.
        if (outBuffer.hasRemaining()) {
            channel.write(outBuffer);
        }
    }

    private void wrapBuffer(ByteBuffer appBuffer) throws SSLException {
        lastResult = engine.wrap(appBuffer, outBuffer);
        // Flips the buffer right after each wrap so it is ready for the channel write.
        outBuffer.flip();
    }

    private boolean isBufferOverflow() {
        return lastResult.getStatus() == SSLEngineResult.Status.BUFFER_OVERFLOW;
    }

    private void growOutBuffer() {
        outBuffer = SslBuffers.PACKET.enlarge(engine, outBuffer);
    }

    private void updateClosed() {
        // Only the status of the last wrap is checked, and the flag is never reset to false.
        if (lastResult.getStatus() == SSLEngineResult.Status.CLOSED) {
            closed = true;
        }
    }

}
