/*
 * Wraps plain application bytes into TLS records with the SSLEngine and writes them to an output
 * stream through a channel. write is synchronized and runs wrapInto and then flushPacket, so each
 * call produces and sends one wrap result. The packet buffer is cleared before wrapping and
 * flipped after each wrap, so flushPacket sees exactly the bytes the engine produced.
 */
package com.elrorio.util.ssl;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.WritableByteChannel;

import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLEngineResult;
import javax.net.ssl.SSLEngineResult.Status;
import javax.net.ssl.SSLException;

class SslOutboundWriter {

    private final SSLEngine engine;
    private final WritableByteChannel outputChannel;

    private ByteBuffer packetBuffer;
    private SSLEngineResult lastResult;
    private boolean closed;

    private SslOutboundWriter(SSLEngine engine, OutputStream outputStream) {
        this.engine = engine;
        this.outputChannel = Channels.newChannel(outputStream);
        this.packetBuffer = BufferType.PACKET.allocate(this.engine);
    }

    SslOutboundWriter(SSLEngine engine, OutputStream outputStream, AccessMarker marker) {
        this(engine, outputStream);
    }

    /**
     * Sends only one engine.wrap result per call, so callers loop while the source still has
     * bytes, as wrapAndSend does.
     */
    public synchronized void write(ByteBuffer appDataBuffer) throws IOException {
        wrapInto(appDataBuffer);
        flushPacket();
    }

    public boolean isClosed() {
        return closed;
    }

    private void wrapInto(ByteBuffer appDataBuffer) throws SSLException {
        boolean flag = SslEngineStreams.controlFlag;
        packetBuffer.clear();

        // Retries wrap, growing the packet buffer on each overflow. With controlFlag false, the
        // first result that is not an overflow is checked for CLOSED and the method returns.
        for (; ; ) {
            wrap(appDataBuffer);

            if (isBufferOverflow()) {
                growPacketBuffer();
            }

            while (!isBufferOverflow()) {
                if (!flag) {
                    markClosed();
                    return;
                }
            }
        }
    }

    /**
     * With controlFlag false, the bytes are written only when the wrap produced some; an empty
     * result, such as a wrap that made no record, sends nothing.
     */
    private void flushPacket() throws IOException {
        boolean flag = SslEngineStreams.controlFlag;
        boolean hasRemaining = packetBuffer.hasRemaining();
        if (!flag) {
            if (hasRemaining) {
                outputChannel.write(packetBuffer);
            }
        }
    }

    private void wrap(ByteBuffer appDataBuffer) throws SSLException {
        lastResult = engine.wrap(appDataBuffer, packetBuffer);
        // The flip turns the bytes just produced into the readable range used by flushPacket or by
        // reallocation after an overflow.
        packetBuffer.flip();
    }

    private boolean isBufferOverflow() {
        return lastResult.getStatus() == Status.BUFFER_OVERFLOW;
    }

    private void growPacketBuffer() {
        packetBuffer = BufferType.PACKET.reallocate(engine, packetBuffer);
    }

    /**
     * With controlFlag false, only a CLOSED wrap status marks the writer closed; once set, the
     * flag is never cleared.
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
