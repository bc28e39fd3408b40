/*
 * Turns a plain source stream into chunked encoding, produced on demand as it is read. Each refill
 * reads up to chunkSize bytes from source, encodes them with ChunkCodec into writeBuffer and
 * exposes that encoded slice through readBuffer. At the end of source it emits the empty
 * terminating chunk followed by the headers as trailers, then stops. writeBuffer is reset and
 * reused for each chunk, so a refill happens only after readBuffer has been drained.
 */
package com.elrorio.inet.http.protocol.marshaling;

import com.elrorio.inet.http.protocol.messages.Headers;
import com.elrorio.util.ArgChecks;
import com.elrorio.util.io.ByteSliceInputStream;
import com.elrorio.util.io.GrowableByteArrayOutputStream;

import java.io.IOException;
import java.io.InputStream;

public class ChunkEncodingInputStream extends InputStream {

    private static final String sizeErrorMessage = decode("", 63);

    private final InputStream source;
    private final byte[] chunkBytes;
    private final Headers headers;
    private final GrowableByteArrayOutputStream writeBuffer;
    private final ByteSliceInputStream readBuffer;
    private boolean finished;

    public ChunkEncodingInputStream(InputStream source, int chunkSize, Headers headers) {
        ArgChecks.notNull(source);
        this.source = source;
        // Negative sizes are rejected with sizeErrorMessage; chunkBytes is allocated once and
        // reused for every chunk.
        ArgChecks.atLeast(chunkSize, 0L, sizeErrorMessage);
        this.chunkBytes = new byte[chunkSize];
        ArgChecks.notNull(headers);
        this.headers = headers;
        this.writeBuffer = new GrowableByteArrayOutputStream();
        this.readBuffer = ByteSliceInputStream.empty();
    }

    @Override
    public int read() throws IOException {
        fillBuffer();
        return readBuffer.read();
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        fillBuffer();
        return readBuffer.read(buffer, offset, length);
    }

    private void fillBuffer() throws IOException {
        if ((readBuffer.available() > 0) || (finished)) return;
        writeBuffer.reset();
        // A short read gives a smaller chunk: with chunkSize 4096 and 100 bytes returned, the
        // output is "64", CRLF, the 100 bytes, CRLF.
        int readCount = source.read(chunkBytes);
        if (readCount != -1) {
            ChunkCodec.writeValue(new Chunk(chunkBytes, 0, readCount), writeBuffer);
            readBuffer.setBuffer(writeBuffer.getBuffer(), 0, writeBuffer.size());
        } else {
            // The terminator and the trailers are written into the same buffer, and readBuffer is
            // set again after the trailers so that its slice covers both.
            ChunkCodec.writeValue(Chunk.empty(), writeBuffer);
            readBuffer.setBuffer(writeBuffer.getBuffer(), 0, writeBuffer.size());
            HeadersCodec.writeValue(headers.toArray(), writeBuffer);
            readBuffer.setBuffer(writeBuffer.getBuffer(), 0, writeBuffer.size());
            // From here on, fillBuffer returns at once and reads only drain what is left.
            finished = true;
        }
    }

    private static String decode(String text, int key) {
        // Each char is XORed with key ^ mask[i % 7] using this class's own seven-entry mask.
        int[] mask = { 19, 58, 25, 37, 100, 39, 11 };
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ (key ^ mask[i % 7]));
        }
        return new String(chars).intern();
    }

}
