/*
 * Turns the lines of a LineReader2 into a byte stream. Each line, with the terminator appended, is
 * encoded in the given charset into a buffer, and the read methods drain that buffer before the
 * next line is fetched. The buffer is filled lazily on the first read, not in the constructor.
 * When readLine returns null the buffer becomes null and reads return -1. close releases the
 * source.
 */
package com.elrorio.util.io;

import com.elrorio.util.ArgChecks;
import com.elrorio.util.ArrayUtils;
import com.elrorio.util.TextCodec;

import java.io.IOException;
import java.io.InputStream;

/**
 * An {@link InputStream} that streams text using a specific character encoding
 */
public class EncodedInputStream extends InputStream {

    private final LineReader2 source;
    private final String encoding;
    private final String terminator;

    private byte[] buffer;
    private int position;

    private static final String[] strings;

    static {
        // texts stored XOR-encoded with a repeating five-value key
        String[] encoded = {"", "", "", "", "", ""};
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            for (int pos = 0; pos < chars.length; pos++) {
                int key;
                switch (pos % 5) {
                    case 0:
                        key = 118;
                        break;
                    case 1:
                        key = 27;
                        break;
                    case 2:
                        key = 28;
                        break;
                    case 3:
                        key = 11;
                        break;
                    default:
                        key = 114;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ key);
            }
            decoded[index] = new String(chars).intern();
        }
        strings = decoded;
    }

    /**
     * Creates an instance of {@link EncodedInputStream}
     *
     * @param   source      the {@link LineReader2} instance from which to read encoded text
     * @param   encoding    the character encoding
     * @param   terminator  the text terminator
     */
    public EncodedInputStream(LineReader2 source, String encoding, String terminator) {
        ArgChecks.requireNonNull(source);
        this.source = source;
        // The encoding must be non-empty, but the terminator only has to be non-null, so an empty
        // terminator joins lines with nothing between them.
        ArgChecks.requireNonEmpty(encoding);
        this.encoding = encoding;
        ArgChecks.requireNonNull(terminator);
        this.terminator = terminator;
    }

    @Override
    public int available() throws IOException {
        // Counts only the bytes left in the current line's buffer, and is 0 before the first read;
        // e.g. after 3 of a 10-byte buffer are read it returns 7.
        return buffer == null ? 0 : buffer.length - position;
    }

    @Override
    public int read() throws IOException {
        fillBuffer();
        // The & 0xFF maps the signed byte into 0..255, so a data byte 0xFF comes back as 255 and
        // is not taken for the end-of-stream value -1.
        return buffer == null ? -1 : buffer[position++] & 0xFF;
    }

    @Override
    public int read(byte[] bytes, int offset, int len) throws IOException {
        fillBuffer();
        if (buffer == null) {
            return -1;
        }
        int availableLen = available();
        // A read never crosses into the next line. If 100 bytes are asked for and 6 remain, it
        // returns 6, and the following call fetches the next line.
        len = Math.min(len, availableLen);
        ArrayUtils.copy(buffer, position, bytes, offset, len);
        position += len;
        return len;
    }
    
    @Override
    public void close() {
        // Only the source is released; the buffer and position are left as they are.
        source.release();
    }

    @Override
    public String toString() {
        return new StringBuilder()
                .append(strings[5]).append(source)
                .append(strings[3]).append(encoding).append('\'')
                .append(strings[1]).append(terminator).append('\'')
                .append(strings[2]).append(ArrayUtils.toHexString(buffer))
                .append(strings[0]).append(position)
                .append(strings[4]).append(super.toString())
                .toString();
    }

    private void fillBuffer() throws IOException {
        // Refills only when there is no buffer yet or the current one is fully consumed, so a
        // partly read line is never replaced.
        if (buffer == null || position >= buffer.length) {
            String line = source.readLine();
            // Adding the terminator before encoding makes it part of the bytes. For example, the
            // line "ab" with terminator "\n" in UTF-8 gives 3 bytes.
            this.buffer = line == null ? null : TextCodec.encode(line + terminator, encoding);
            position = 0;
        }
    }
}
