/*
 * Pulls TLS records from a stream, through an NIO channel, into a packet buffer and unwraps them
 * into the caller's application buffer. read loops: on overflow it enlarges the application buffer
 * and retries; on underflow it compacts or grows the packet buffer and reads more bytes; on any
 * other engine status it stops. The packet buffer stays in read mode between calls, so leftover
 * record bytes carry over to the next read. read is synchronized, and the closed flag is set once
 * the engine reports CLOSED.
 */
package com.elrorio.util.ssl;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;

import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLEngineResult;
import javax.net.ssl.SSLException;

/**
 * Reads TLS records from a stream and unwraps them through an {@link SSLEngine}.
 */
class SslInputChannel {

    private final SSLEngine engine;
    private final ReadableByteChannel channel;
    /**
     * Between calls this buffer is kept flipped, so the span from position to limit is unread
     * record data.
     */
    private ByteBuffer inBuffer;
    private SSLEngineResult lastResult;
    private boolean closed;

    private SslInputChannel(SSLEngine engine, InputStream stream) {
        this.engine = engine;
        this.channel = Channels.newChannel(stream);
        this.inBuffer = SslBuffers.PACKET.allocate(this.engine);
        // Flipping the fresh buffer leaves it empty in read mode, so the first unwrap has no bytes
        // to consume.
        this.inBuffer.flip();
    }

    /**
     * Returns the buffer that holds the output, which may be a new, larger buffer than the
     * argument, so callers must use the returned one.
     */
    public synchronized ByteBuffer read(ByteBuffer appBuffer) throws IOException {
        boolean needsRead;
        do {
            unwrap(appBuffer);
            if (isBufferOverflow()) {
                // Flips the buffer before enlarging it, so the bytes written so far become its
                // readable part when it is handed to SslBuffers.
                appBuffer = flipBuffer(appBuffer);
            } else {
                needsRead = isBufferUnderflow();
                if (needsRead) {
                    compactInBuffer();
                    readFromChannel();
                }
            }
        } while (canProceed());
        updateClosed();
        return appBuffer;
    }

    public boolean isClosed() {
        return closed;
    }

    private void unwrap(ByteBuffer appBuffer) throws SSLException {
        lastResult = engine.unwrap(inBuffer, appBuffer);
    }

    private boolean isBufferOverflow() {
        return lastResult.getStatus() == SSLEngineResult.Status.BUFFER_OVERFLOW;
    }

    private ByteBuffer flipBuffer(ByteBuffer oldBuffer) {
        oldBuffer.flip();
        return SslBuffers.APPLICATION.enlarge(engine, oldBuffer);
    }

    private boolean isBufferUnderflow() {
        return lastResult.getStatus() == SSLEngineResult.Status.BUFFER_UNDERFLOW;
    }

    private void compactInBuffer() {
        // A buffer whose single incomplete record fills its whole capacity cannot take more bytes,
        // so it is grown; for example, capacity 16 with position 0 and limit 16 gives 16
        // remaining. A partly consumed buffer is compacted to move the leftovers to the front, and
        // an empty one is cleared.
        if (inBuffer.remaining() == inBuffer.capacity()) {
            inBuffer = SslBuffers.PACKET.enlarge(engine, inBuffer);
        } else if (inBuffer.hasRemaining()) {
            inBuffer.compact();
        } else {
            inBuffer.clear();
        }
    }

    // another unwrap round is needed while the engine reports overflow or underflow
    private boolean canProceed() {
        return isBufferOverflow() || isBufferUnderflow();
    }

    private void readFromChannel() throws IOException {
        // The count of bytes read is ignored. The flip then returns the buffer to read mode,
        // covering the old leftovers plus the new bytes.
        channel.read(inBuffer);
        inBuffer.flip();
    }

    private void updateClosed() {
        // Only the status of the last unwrap is checked, and the flag is never reset to false.
        if (lastResult.getStatus() == SSLEngineResult.Status.CLOSED) {
            closed = true;
        }
    }

}
