/*
 * Turns TLS records read from an InputStream into application data through an SSLEngine. unwrap
 * feeds the engine from packetBuffer, which is kept in read mode between calls. On underflow it
 * pulls more bytes from the stream, and on overflow it swaps in a larger output buffer, returning
 * whichever buffer finally holds the data. The closed flag is set once the engine reports CLOSED,
 * and synchronization keeps the shared packet buffer and last result to one thread at a time.
 */
package com.elrorio.util.ssl;

import static javax.net.ssl.SSLEngineResult.Status.BUFFER_OVERFLOW;
import static javax.net.ssl.SSLEngineResult.Status.BUFFER_UNDERFLOW;
import static javax.net.ssl.SSLEngineResult.Status.CLOSED;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;

import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLEngineResult;
import javax.net.ssl.SSLException;

class SslDecoder {

    private final SSLEngine engine;
    private final ReadableByteChannel channel;

    private ByteBuffer packetBuffer;
    private SSLEngineResult lastResult;
    private boolean closed;

    private SslDecoder(SSLEngine engine, InputStream input) {
        this.engine = engine;
        this.channel = Channels.newChannel(input);

        // Flipped right after allocation so it starts empty in read mode, with position and limit
        // at 0, and the first unwrap sees no bytes.
        packetBuffer = BufferType.PACKET.allocate(this.engine);
        packetBuffer.flip();
    }


    /**
     * Callers must use the returned buffer, since it may differ from the one passed in. The loop
     * repeats while the last status is BUFFER_OVERFLOW or BUFFER_UNDERFLOW and ends on OK or
     * CLOSED.
     */
    public synchronized ByteBuffer unwrap(ByteBuffer buffer) throws IOException {
        boolean moreUnwrapsExpected;

        do {
            unwrapInto(buffer);

            if (isBufferOverflow()) {
                // buffer need to be flipped in order for data to copied in case of reallocation
                buffer = reallocateAppBuffer(buffer);
            }

            moreUnwrapsExpected = isBufferUnderflow(); // unwrap again most likely needed
            if (moreUnwrapsExpected) {
                compactPacketBuffer();
                readPacket();
            }

            // canUnwrap re-tests the status left by this pass, so an overflow also forces another
            // unwrap into the new buffer.
            moreUnwrapsExpected = moreUnwrapsExpected || canUnwrap();

        } while (moreUnwrapsExpected);

        checkClosed();

        return buffer;
    }


    public boolean isClosed() {
        return closed;
    }

    private void unwrapInto(ByteBuffer buffer) throws SSLException {
        lastResult = engine.unwrap(packetBuffer, buffer);
    }

    private boolean isBufferOverflow() {
        return lastResult.getStatus() == BUFFER_OVERFLOW;
    }

    private ByteBuffer reallocateAppBuffer(ByteBuffer buffer) {
        buffer.flip();
        return BufferType.APPLICATION.reallocate(engine, buffer);
    }

    private boolean isBufferUnderflow() {
        return lastResult.getStatus() == BUFFER_UNDERFLOW;
    }

    /**
     * Readies packetBuffer for filling after an underflow. If it is full of unread bytes, a larger
     * buffer is needed to hold a whole record. If only part is unread, compact moves those bytes
     * to the front. If it is empty, clear resets it.
     */
    private void compactPacketBuffer() {
        if (packetBuffer.remaining() == packetBuffer.capacity()) {
            packetBuffer = BufferType.PACKET.reallocate(engine, packetBuffer);
        } else if (packetBuffer.hasRemaining()) {
            packetBuffer.compact();
        } else {
            packetBuffer.clear();
        }
    }

    private boolean canUnwrap() {
        return isBufferOverflow() || isBufferUnderflow();
    }

    private void readPacket() throws IOException {
        // Fills from the channel and flips back to read mode for the next unwrap. A read that
        // brings less than a full record simply underflows again.
        channel.read(packetBuffer);
        packetBuffer.flip();
    }

    private void checkClosed() {
        if (lastResult.getStatus() == CLOSED) {
            closed = true;
        }
    }

}
