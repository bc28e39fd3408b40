/*
 * Splits the wrapped byte stream into lines, reading one byte at a time until the delimiter
 * sequence (carriage return then line feed unless another is given) is fully matched or the stream
 * ends, then decodes the bytes before the delimiter. hasDelimiter reports how the last readLine
 * call ended, and once end of stream is seen every later call returns null.
 */
package com.elrorio.util;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class LineReader extends FilterInputStream {
    private char[] delim = {'\r', '\n'};
    /**
     * Reset at the start of each readLine call and set only on a full delimiter match, so a last
     * line ended by end of stream leaves it false.
     */
    private boolean hasDelimiter = false;
    private boolean endOfStream = false;

    public LineReader(InputStream in) {
        super(in);
    }

    /**
     * The given array is kept as is, not copied, and must hold at least one character, since
     * matching reads delim[0] on the first byte.
     */
    public LineReader(InputStream in, char[] delim) {
        this(in);
        this.delim = delim;
    }

    public boolean hasDelimiter() {
        return hasDelimiter;
    }

    public String readLine(String charset) throws IOException {
        hasDelimiter = false;

        ByteBuffer buffer = new ByteBuffer();
        int c;
        boolean isFullDelimMatched = false;
        int delimCharsMatchCount = 0;

        if (endOfStream)
            return null;

        while (!endOfStream) {
            c = in.read();

            // Bytes read before end of stream still come back as a last line without delimiter;
            // only an empty remainder yields null.
            if (c == -1) {
                endOfStream = true;
                if (buffer.length() == 0)
                    return null;
                break;
            }

            buffer.append((byte) c);

            // Each byte, as a value 0 to 255, is compared with the next expected delimiter
            // character; with the default delimiter, "ab\r\n" moves the count 0, 0, 1, 2 and stops
            // on the line feed.
            if (c == delim[delimCharsMatchCount]) {
                // next delimiter character in sequence
                delimCharsMatchCount++;
            } else {
                // we have gone out of sync: restart
                delimCharsMatchCount = 0;
                // A byte that breaks a partial match may itself start a new one, as in "\r\r\n".
                if (c == delim[delimCharsMatchCount])
                    delimCharsMatchCount++;
            }

            // we have seen a full match
            if (delimCharsMatchCount == delim.length) {
                isFullDelimMatched = true;
                break;
            }
        }

        byte[] ba = null;

        // A full match leaves the delimiter bytes in the buffer, so its length is subtracted: for
        // "ab\r\n" the four-byte buffer gives the two-byte line "ab".
        if (isFullDelimMatched) {
            hasDelimiter = true;

            if (endOfStream) {
                if (buffer.length() == delim.length)
                    return null;
                ba = new byte[buffer.length() - delim.length];
            } else
                ba = new byte[buffer.length() - delim.length];
        } else {
            ba = new byte[buffer.length()];
        }

        System.arraycopy(buffer.toByteArray(), 0,
                ba, 0, ba.length);

        // A null charset decodes with the platform default; an unknown charset name makes the
        // String constructor throw UnsupportedEncodingException, an IOException.
        return ((charset != null)) ? new String(ba, charset) : new String(ba);
    }

    public String readLine() throws IOException {
        return readLine(null);
    }
}
