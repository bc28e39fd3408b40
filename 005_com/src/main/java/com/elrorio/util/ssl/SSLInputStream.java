/*
 * Input stream of decrypted application data for SSLEngineStreams. Bytes are held in an
 * application-sized buffer that is refilled from streams.readInbound only once it is drained.
 * Closing delegates to streams.closeInbound.
 */
package com.elrorio.util.ssl;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

class SSLInputStream extends InputStream {

    private ByteBuffer buffer;
    private final byte[] singleByte;
    final SSLEngineStreams streams;

    SSLInputStream(SSLEngineStreams streams) {
        this.streams = streams;
        buffer = BufferType.APPLICATION.allocate(this.streams.engine);
        // Flipping the fresh buffer leaves nothing remaining, so the first read goes straight to
        // fillBuffer.
        buffer.flip();
        singleByte = new byte[1];
    }

    @Override
    public int read() throws IOException {
        int bytesRead = read(singleByte);
        // The mask maps signed bytes to the range 0 to 255, so byte -1 returns 255 and -1 stays
        // reserved for end of stream.
        return isEndOfStream(bytesRead) ? bytesRead : singleByte[0] & 0xff;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        if (streams.inbound.isFinished()) {
            return -1;
        }
        fillBuffer();
        return readFromBuffer(buffer, offset, length);
    }

    @Override
    public int available() throws IOException {
        // Counts only decrypted bytes already buffered; it never triggers a read.
        return buffer.remaining();
    }

    @Override
    public void close() throws IOException {
        streams.closeInbound();
    }

    private boolean isEndOfStream(int bytesRead) {
        return bytesRead == -1;
    }

    private void fillBuffer() throws IOException {
        if (!buffer.hasRemaining()) {
            buffer.clear();
            // readInbound may hand back a different buffer, so the field takes its result.
            buffer = streams.readInbound(buffer);
        }
    }

    private int readFromBuffer(byte[] to, int offset, int length) {
        // A buffer that is still empty after a refill is reported as end of stream.
        if (!buffer.hasRemaining()) {
            return -1;
        }
        int bytesToRead = Math.min(length, buffer.remaining());
        buffer.get(to, offset, bytesToRead);
        return bytesToRead;
    }
}
