/*
 * Presents text chunks pulled from a Connection as one continuous byte stream. fillBuffer fetches
 * the next chunk only when the current one is used up, appends suffix to it and encodes it with
 * the given charset. The read methods then serve bytes from that array while position tracks
 * progress. A null chunk leaves buffer null, which both reads report as end of stream and
 * available reports as 0; closing the stream closes the channel.
 */
package com.elrorio.util.io;

import com.elrorio.util.ArrayUtils;
import com.elrorio.util.ByteStrings;
import com.elrorio.util.ArgChecks;

import java.io.IOException;
import java.io.InputStream;

public class EncodedChunkStream extends InputStream {

    private final Connection channel;
    private final String encoding;
    private final String suffix;

    /**
     * Encoded bytes of the current chunk plus suffix, or null before the first read and after the
     * channel has returned no chunk.
     */
    private byte[] buffer;
    private int position;

    public EncodedChunkStream(Connection channel, String encoding, String suffix) {
        ArgChecks.checkNotNull(channel);
        this.channel = channel;

        ArgChecks.checkNotEmpty(encoding);
        this.encoding = encoding;

        ArgChecks.checkNotNull(suffix);
        this.suffix = suffix;
    }

    @Override
    public int available() throws IOException {
        return (buffer == null) ? 0 : buffer.length - position;
    }

    @Override
    public int read() throws IOException {
        fillBuffer();
        // Masks with 0xFF so bytes above 127 come back as 128..255 rather than negative, keeping
        // -1 free to mean end of stream.
        return (buffer == null) ? -1 : buffer[position++] & 0xFF;
    }

    @Override
    public int read(byte[] bytes, int off, int len) throws IOException {
        fillBuffer();
        if (buffer == null) {
            return -1;
        }
        // Returns at most the bytes left in the current chunk and never spans two chunks: with
        // chunk "ab", suffix "\n" and a single-byte charset the buffer holds 3 bytes, so a request
        // for 10 returns 3 and the next call fetches a new chunk.
        len = Math.min(len, available());
        ArrayUtils.copy(buffer, position, bytes, off, len);
        position += len;
        return len;
    }

    @Override
    public void close() {
        channel.close();
    }

    @Override
    public String toString() {
        return strings[0] + channel + strings[2] + encoding + '\'' + strings[1] + suffix + '\'' + strings[5]
                + ArrayUtils.toHexString(buffer) + strings[3] + position + strings[4] + super.toString();
    }

    /**
     * Skips fetching while unread bytes remain; once position reaches the end, or buffer is null,
     * it asks the channel again, so each read made after end of stream calls readChunk once more.
     */
    private void fillBuffer() throws IOException {
        if ((buffer != null) && (position < buffer.length)) {
            // current chunk not completed yet
            return;
        }

        String chunk = channel.readChunk();
        buffer = (chunk == null) ? null : ByteStrings.getBytes(chunk + suffix, encoding);
        position = 0;
    }

    private static final String[] strings = new String[6];

    // Unmasks the class's message strings.
    static {
        String[] cur = strings;
        int idx = 0;
        String enc = "";
        int state = -1;
        decode:
        for (; ; ) {
            int prev = state;
            char[] chars = enc.toCharArray();
            int len = chars.length;
            for (int k = 0; len > k; k++) {
                char ch = chars[k];
                int key;
                switch (k % 5) {
                    case 0:
                        key = 122; break;
                    case 1:
                        key = 107; break;
                    case 2:
                        key = 1; break;
                    case 3:
                        key = 19; break;
                    default:
                        key = 51; break;
                }
                chars[k] = (char) (ch ^ key);
            }
            String decoded = new String(chars).intern();
            switch (prev) {
                case 0:
                    cur[idx] = decoded;
                    cur = strings;
                    idx = 2;
                    enc = "";
                    state = 1;
                    break;
                case 1:
                    cur[idx] = decoded;
                    cur = strings;
                    idx = 3;
                    enc = "";
                    state = 2;
                    break;
                case 2:
                    cur[idx] = decoded;
                    cur = strings;
                    idx = 4;
                    enc = "";
                    state = 3;
                    break;
                case 3:
                    cur[idx] = decoded;
                    cur = strings;
                    idx = 5;
                    enc = "";
                    state = 4;
                    break;
                case 4:
                    cur[idx] = decoded;
                    break decode;
                default:
                    cur[idx] = decoded;
                    cur = strings;
                    idx = 1;
                    enc = "";
                    state = 0;
                    break;
            }
        }
    }
}
