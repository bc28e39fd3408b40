/*
 * Wraps application data with an SSLEngine and writes the resulting TLS records to an
 * OutputStream. write clears packetBuffer and wraps into it, growing the buffer on BUFFER_OVERFLOW
 * and wrapping again, then sends what it holds in one channel write. closed records a CLOSED
 * result from the engine.
 */
package com.elrorio.util.ssl;

import static javax.net.ssl.SSLEngineResult.Status.BUFFER_OVERFLOW;
import static javax.net.ssl.SSLEngineResult.Status.CLOSED;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.WritableByteChannel;

import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLEngineResult;
import javax.net.ssl.SSLException;

class SslEncoder {

    private final SSLEngine engine;
    private final WritableByteChannel channel;

    private ByteBuffer packetBuffer;
    private SSLEngineResult lastResult;
    private boolean closed;

    private SslEncoder(SSLEngine engine, OutputStream output) {
        this.engine = engine;
        this.channel = Channels.newChannel(output);

        packetBuffer = BufferType.PACKET.allocate(this.engine);
    }

    public synchronized void write(ByteBuffer buffer) throws IOException {
        wrapAll(buffer);
        flushPacket();
    }

    public boolean isClosed() {
        return closed;
    }


    private void wrapAll(ByteBuffer buffer) throws SSLException {
        // Cleared so each call starts filling from position 0.
        packetBuffer.clear();
        do {
            wrapInto(buffer);

            if (isBufferOverflow()) {
                reallocatePacket();
            }
        } while (isBufferOverflow());
        checkClosed();
    }

    private void flushPacket() throws IOException {
        // Skips the channel write when the wrap produced no bytes.
        if (packetBuffer.hasRemaining()) {
            channel.write(packetBuffer);
        }
    }

    private void wrapInto(ByteBuffer buffer) throws SSLException {
        lastResult = engine.wrap(buffer, packetBuffer);
        // Flipped after each wrap so flushPacket can drain it. On overflow the buffer is replaced
        // and the same input is wrapped again.
        packetBuffer.flip();
    }

    private boolean isBufferOverflow() {
        return lastResult.getStatus() == BUFFER_OVERFLOW;
    }

    private void reallocatePacket() {
        packetBuffer = BufferType.PACKET.reallocate(engine, packetBuffer);
    }

    private void checkClosed() {
        if (lastResult.getStatus() == CLOSED) {
            closed = true;
        }
    }

}
