/*
 * Reads TLS records from an input stream, through a channel, into a packet buffer and unwraps them
 * into a buffer supplied by the caller. The packet buffer stays in read mode between calls: the
 * constructor flips it, and readPacket flips after each read. unwrap repeats engine.unwrap,
 * growing the application buffer on overflow and compacting and refilling the packet buffer on
 * underflow. The reader is marked closed when the engine reports CLOSED.
 */
package com.elrorio.util.ssl;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;

import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLEngineResult;
import javax.net.ssl.SSLEngineResult.Status;
import javax.net.ssl.SSLException;

class SslInboundReader {

    private final SSLEngine engine;
    private final ReadableByteChannel inputChannel;

    private ByteBuffer packetBuffer;
    private SSLEngineResult lastResult;
    private boolean closed;

    private SslInboundReader(SSLEngine engine, InputStream inputStream) {
        this.engine = engine;
        this.inputChannel = Channels.newChannel(inputStream);
        this.packetBuffer = BufferType.PACKET.allocate(this.engine);

        // Flipping the new, empty buffer sets its limit to 0, so the first unwrap sees no bytes
        // and reports underflow, which triggers the first read.
        this.packetBuffer.flip();
    }

    SslInboundReader(SSLEngine engine, InputStream inputStream, AccessMarker marker) {
        this(engine, inputStream);
    }

    /**
     * Synchronized so that concurrent callers do not interleave updates to packetBuffer and
     * lastResult. Callers must use the returned buffer, because an overflow replaces it with a
     * larger one.
     */
    public synchronized ByteBuffer unwrap(ByteBuffer appBuffer) throws IOException {
        boolean flag = SslEngineStreams.controlFlag;
        while (true) {
            unwrapInto(appBuffer);
            if (isBufferOverflow()) {
                appBuffer = growAppBuffer(appBuffer);
            } else if (!flag && isBufferUnderflow()) {
                compactPacket();
                readPacket();
            }
            // With controlFlag false, the loop returns as soon as the last status is neither
            // overflow nor underflow, after recording any CLOSED status.
            if (flag) {
                boolean more = isBufferUnderflow();
                while (!more) {
                    markClosed();
                    more = needsMoreInput();
                }
            } else if (!needsMoreInput()) {
                markClosed();
                return appBuffer;
            }
        }
    }

    public boolean isClosed() {
        return closed;
    }

    private void unwrapInto(ByteBuffer appBuffer) throws SSLException {
        lastResult = engine.unwrap(packetBuffer, appBuffer);
    }

    private boolean isBufferOverflow() {
        return lastResult.getStatus() == Status.BUFFER_OVERFLOW;
    }

    /**
     * The full buffer is flipped first so that its written bytes form the readable range handed to
     * BufferType for reallocation.
     */
    private ByteBuffer growAppBuffer(ByteBuffer appBuffer) {
        appBuffer.flip();
        return BufferType.APPLICATION.reallocate(engine, appBuffer);
    }

    private boolean isBufferUnderflow() {
        return lastResult.getStatus() == Status.BUFFER_UNDERFLOW;
    }

    /**
     * With controlFlag false, there are three cases. If the buffer is entirely unread bytes, the
     * record is larger than the buffer, so it is reallocated. If some bytes remain, they are
     * compacted to the front. If nothing remains, the buffer is cleared for a fresh read.
     */
    private void compactPacket() {
        boolean flag = SslEngineStreams.controlFlag;
        if (!flag) {
            if (packetBuffer.remaining() == packetBuffer.capacity()) {
                packetBuffer = BufferType.PACKET.reallocate(engine, packetBuffer);
                return;
            }
            if (packetBuffer.hasRemaining()) {
                packetBuffer.compact();
                return;
            }
        } else if (packetBuffer.remaining() != 0) {
            packetBuffer.compact();
        }
        packetBuffer.clear();
    }

    /**
     * With controlFlag false, the result is true for overflow or underflow (statuses where unwrap
     * must be retried) and false for any other status.
     */
    private boolean needsMoreInput() {
        boolean flag = SslEngineStreams.controlFlag;
        boolean hasRemaining = isBufferOverflow();
        if (!flag) {
            if (!hasRemaining) {
                hasRemaining = isBufferUnderflow();
                if (flag) {
                    return hasRemaining;
                }
                if (!hasRemaining) {
                    return false;
                }
            }
            hasRemaining = true;
        }
        return hasRemaining;
    }

    /**
     * The read may fill only part of the buffer; flipping returns it to read mode so the next
     * unwrap sees the old and new bytes together.
     */
    private void readPacket() throws IOException {
        inputChannel.read(packetBuffer);
        packetBuffer.flip();
    }

    /**
     * With controlFlag false, only a CLOSED status sets the flag, and once set it is never
     * cleared.
     */
    private void markClosed() {
        if (!SslEngineStreams.controlFlag) {
            if (lastResult.getStatus() != Status.CLOSED) {
                return;
            }
        }
        closed = true;
    }

}
