/*
 * Splits a byte stream into strings at a delimiter sequence, reading one byte at a time. Each
 * readLine buffers bytes until the whole delimiter matches or the stream ends, then drops the
 * delimiter and decodes the rest. After the stream ends, every later call returns null.
 */
package com.elrorio.util;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

/**
 * Reads block of text delimited by specific character sequence from {@link InputStream}.
 */
public class LineReader extends FilterInputStream {
    /**
     * Delimiter chars are compared with raw byte values, so only chars 0 to 255 can match.
     */
    private char[] delim = new char[]{'\r', '\n'};
    private boolean hasDelimiter = false;
    private boolean endOfStream = false;
    
    public LineReader(InputStream in) {
        super(in);
    }

    public LineReader(InputStream in, char[] delimiters) {
        this(in);
        delim = delimiters;
    }

    public boolean hasDelimiter() {
        return hasDelimiter;
    }

    public String readLine(String encoding) throws IOException {
        hasDelimiter = false;
        ByteBuffer buf = new ByteBuffer();
        if (endOfStream) {
            return null;
        }
        // k counts the delimiter characters matched in a row
        int k = 0;
        while (!endOfStream) {
            int b = in.read();
            // A stream end with nothing buffered gives null, but a last line without a delimiter
            // is still returned.
            if (b == -1) {
                endOfStream = true;
                if (buf.length() == 0) {
                    return null;
                }
                break;
            }
            buf.append((byte)b);
            if (delim[k] == b) {
                k++;
            } else {
                // A broken partial match can still start a new one: with \r\n, the bytes \r\r\n
                // reset k, then match from the second \r.
                if (k != 0) {
                    k = 0;
                }
                if (delim[k] == b) {
                    k++;
                }
            }
            if (k == delim.length) {
                hasDelimiter = true;
                break;
            }
        }
        if (hasDelimiter && endOfStream && buf.length() == delim.length) {
            return null;
        }
        // Drops the matched delimiter: ab\r\n buffers 4 bytes and keeps 2.
        int offset = !hasDelimiter ? buf.length() : buf.length() - delim.length;
        byte[] data = new byte[offset];    
        System.arraycopy(buf.toByteArray(), 0, data, 0, data.length);
        return encoding != null ? new String(data, Charset.forName(encoding)) : new String(data, Charset.defaultCharset());
    }

    public String readLine() throws IOException {
        return readLine(null);
    }
}
