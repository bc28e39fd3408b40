/*
 * Rewrites a byte stream, replacing each occurrence of a fixed delimiter sequence with a suffix
 * sequence. A ring buffer sized to the delimiter holds the most recent bytes that might still form
 * a match. Bytes leave it only when it is full or on close, so output lags input by up to the
 * delimiter length minus one. The wrap method stacks three instances to turn every kind of line
 * ending into the suffix.
 */
package com.elrorio.util.io;

import com.elrorio.util.ArgChecks;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Output stream that replaces every occurrence of a delimiter sequence with a suffix.
 */
public class DelimitedOutputStream extends OutputStream {

    private final static byte[] CRLF = new byte[]{'\r', '\n'};
    private final static byte[] LF = new byte[]{'\n'};
    private final static byte[] CR = new byte[]{'\r'};
    private final static String lengthCheckMessage;

    private final OutputStream out;
    private final byte[] delimiter;
    private final byte[] suffix;
    private final ByteRingBuffer matcher;

    // Decodes the obfuscated string constant.
    static {
        char[] chars = "".toCharArray();
        for (int k = 0; k < chars.length; k++) {
            int mask;
            switch (k % 7) {
                case 0:
                    mask = 9;
                    break;
                case 1:
                    mask = 43;
                    break;
                case 2:
                    mask = 81;
                    break;
                case 3:
                    mask = 45;
                    break;
                case 4:
                    mask = 117;
                    break;
                case 5:
                    mask = 22;
                    break;
                default:
                    mask = 6;
                    break;
            }
            chars[k] = (char) (chars[k] ^ (100 ^ mask));
        }
        lengthCheckMessage = new String(chars).intern();
    }

    /**
     * Replaces CRLF, CR and LF line endings with the given suffix.
     */
    public static DelimitedOutputStream wrap(OutputStream out, byte[] suffix) {
        // The outermost stream sees raw input first: CRLF becomes the suffix, then a lone CR
        // becomes LF, then every LF becomes the suffix. So "a\r\nb\rc" gets the suffix after a and
        // after b, with no doubled suffix for the CRLF pair.
        return new DelimitedOutputStream(
            new DelimitedOutputStream(
                new DelimitedOutputStream(out, LF, suffix),
                CR, LF),
            CRLF, suffix);
    }

    public DelimitedOutputStream(OutputStream out, byte[] delimiters, byte[] suffix) {
        ArgChecks.checkNotNull(out);
        this.out = out;
        ArgChecks.checkGreaterThan(delimiters.length, 0L, lengthCheckMessage);
        this.delimiter = delimiters;
        ArgChecks.checkNotNull(suffix);
        this.suffix = suffix;
        // Capacity equals the delimiter length, so matches compares exactly the last
        // delimiter.length bytes written.
        this.matcher = new ByteRingBuffer(this.delimiter.length);
    }

    /**
     * Array writes are not overridden, so OutputStream feeds them through this method one byte at
     * a time.
     */
    @Override
    public void write(int b) throws IOException {
        matcher.add(b);
        if (matcher.matches(delimiter)) {
            // matched delimiter
            matcher.clear();
            out.write(suffix);
            return;
        }
        if (!matcher.isFull()) {
            // the oldest byte may still start a delimiter
            return;
        }
        // A full buffer without a match means the oldest byte can no longer begin a delimiter, so
        // it is released. With delimiter "ab" and input "xa", x is written and a is kept.
        b = matcher.removeFirst();
        out.write(b);
    }

    @Override
    public void flush() throws IOException {
        out.flush();
    }

    @Override
    public void close() throws IOException {
        try {
            // Flushes bytes held back as a possible partial delimiter, such as a trailing "\r" at
            // end of input. The finally block then closes the wrapped stream even if one of these
            // writes fails.
            while (!matcher.isEmpty()) {
                int b = matcher.removeFirst() & 0xFF;
                out.write(b);
            }
        } finally {
            out.close();
        }
    }
}
