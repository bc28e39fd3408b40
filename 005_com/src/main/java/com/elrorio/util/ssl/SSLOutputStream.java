/*
 * Output stream that feeds application bytes to SSLEngineStreams. Each write is cut into chunks no
 * larger than the application buffer, and each chunk goes to streams.writeOutbound before the next
 * is staged. Writes fail with an IOException once the outbound side is finished, and close
 * delegates to streams.closeOutbound.
 */
package com.elrorio.util.ssl;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;

class SSLOutputStream extends OutputStream {

    private final ByteBuffer buffer;
    private final byte[] singleByte;
    private static final String closedMessage;
    final SSLEngineStreams streams;

    static {
        // the string is stored XOR-encoded with a five-character key
        char[] toDecrypt = "".toCharArray();
        int length = toDecrypt.length;
        for (int i = 0; i < length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 45;
                    break;
                case 1:
                    key = 6;
                    break;
                case 2:
                    key = 76;
                    break;
                case 3:
                    key = 123;
                    break;
                default:
                    key = 57;
                    break;
            }
            toDecrypt[i] = (char) (toDecrypt[i] ^ key);
        }
        String decryptedString = new String(toDecrypt);
        closedMessage = decryptedString.intern();
    }

    SSLOutputStream(SSLEngineStreams streams) {
        this.streams = streams;
        buffer = BufferType.APPLICATION.allocate(this.streams.engine);
        singleByte = new byte[1];
    }

    @Override
    public void write(int b) throws IOException {
        singleByte[0] = (byte) b;
        // Goes through write(byte[]) and so into the chunking loop with offset 0 and length 1.
        write(singleByte);
    }

    @Override
    public void write(byte[] from, int offset, int length) throws IOException {
        checkClosed();
        while (length > 0) {
            stageChunk(from, offset, length);
            // remaining is read before flushBuffer, while it still equals the size of the staged
            // chunk; once writeOutbound has the buffer that may no longer hold.
            length -= buffer.remaining();
            offset += buffer.remaining();
            flushBuffer();
            // Ends the loop with an error if the outbound side finished during the flush while
            // bytes are still left to send.
            ensureNoPendingOutput(length);
        }
    }

    private void flushBuffer() throws IOException {
        streams.writeOutbound(buffer);
    }

    @Override
    public void close() throws IOException {
        streams.closeOutbound();
    }

    private void checkClosed() throws IOException {
        if (streams.outbound.isFinished()) {
            throw new IOException(closedMessage);
        }
    }

    /**
     * Clearing, putting and flipping leave the position at 0 and the limit at the chunk length,
     * ready for writeOutbound.
     */
    private void stageChunk(byte[] from, int offset, int length) {
        buffer.clear();
        int bytesToWrite = Math.min(length, buffer.capacity());
        buffer.put(from, offset, bytesToWrite);
        buffer.flip();
    }

    private void ensureNoPendingOutput(int length) throws IOException {
        if (streams.outbound.isFinished() && length > 0) {
            throw new IOException(closedMessage);
        }
    }
}
