/*
 * Presents the decoded data of a chunked body as a plain InputStream. Each read first calls
 * fillBuffer, which loads the next chunk from source into readBuffer once the current bytes are
 * used up. When ChunkCodec.readValue returns null, fillBuffer reads the trailer headers, appends
 * them to the shared headers object and marks the stream finished. After that, reads only drain
 * readBuffer.
 */
package com.elrorio.inet.http.protocol.marshaling;

import com.elrorio.inet.http.protocol.messages.Header;
import com.elrorio.inet.http.protocol.messages.Headers;
import com.elrorio.util.ArgChecks;
import com.elrorio.util.io.ByteSliceInputStream;

import java.io.IOException;
import java.io.InputStream;

public class ChunkDecodingInputStream extends InputStream {

    private final InputStream source;
    private final Headers headers;
    private final ByteSliceInputStream readBuffer;
    private boolean finished;

    public ChunkDecodingInputStream(InputStream source, Headers headers) {
        ArgChecks.notNull(source);
        this.source = source;
        ArgChecks.notNull(headers);
        this.headers = headers;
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
        // The finished flag stops trailers from being read a second time once the terminating
        // input has been consumed.
        if ((readBuffer.available() > 0) || (finished)) return;
        Chunk chunk = ChunkCodec.readValue(source);
        if (chunk != null) readBuffer.setBuffer(chunk.data, chunk.offset, chunk.length);
        else {
            Header[] trailers = HeadersCodec.readValue(source);
            for (Header trailer : trailers) headers.add(trailer);
            finished = true;
        }
    }

}
