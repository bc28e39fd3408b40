/*
 * Frames values by writing their bytes followed by a delimiter byte sequence. Values are read back
 * one byte at a time until the tail of what was read equals the delimiter. The byte-level reader
 * fills a caller's array up to a length limit, while the string readers grow a buffer without
 * limit and strip the terminator before decoding. A separate reader ends strings at CR, LF or CR
 * LF and needs mark and reset to look one byte past a CR. An instance fixes a delimiter and
 * charset and uses the delimiter-based string methods in both directions.
 */
package com.elrorio.util.serial;

import com.elrorio.util.ArrayUtils;
import com.elrorio.util.ArgChecks;
import com.elrorio.util.io.ByteArrayBuffer;
import com.elrorio.util.io.StreamCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

public class DelimitedStringCodec implements StreamCodec<String> {

    public static void writeBytesWithDelimiter(byte[] bytes, int off, int len, byte[] delimiter,
                                               OutputStream out) throws IOException {
        // The bytes are written as they are, so a value that contains the delimiter reads back as
        // two values.
        out.write(bytes, off, len);
        out.write(delimiter);
    }

    public static void writeBytesWithDelimiter(byte[] bytes, byte[] delimiter, OutputStream out) throws IOException {
        writeBytesWithDelimiter(bytes, 0, bytes.length, delimiter, out);
    }

    public static void writeString(String s, byte[] delimiter, Charset charset, OutputStream out) throws IOException {
        final byte[] bytes = s.getBytes(charset);
        writeBytesWithDelimiter(bytes, delimiter, out);
    }

    public static int readBytesUntilDelimiter(byte[] buffer, int off, int maxLength, byte[] delimiter,
                                              InputStream in) throws IOException {
        // n is the next write position in buffer and length counts the bytes read in this call.
        // The caller must make sure buffer.length - off is at least maxLength.
        int n = off;
        int length = 0;
        boolean match = false;
        boolean endOfStream = true;

        for (;;) {
            int b = in.read();
            if (isEndOfStream(b)) {
                break;
            }
            buffer[n++] = (byte)b;
            endOfStream = false;
            length++;
            // The tail ending at off + length is compared after every byte, so the delimiter is
            // found as soon as its last byte arrives.
            if (matchesDelimiter(buffer, length, off + length, delimiter)) {
                match = true;
                break;
            }
            // Reaching maxLength without a match returns what was read and leaves the rest in the
            // stream.
            if (length >= maxLength) {
                break;
            }
        }
        // Returns -1 only when the stream ended before any byte. On a match the delimiter stays in
        // the buffer but is not counted: with delimiter CR LF, the input "ab" CR LF gives length 4
        // and returns 2.
        return endOfStream ? -1 : (match ? length - delimiter.length : length);
    }

    public static int readBytesUntilDelimiter(byte[] buffer, byte[] delimiter, InputStream in) throws IOException {
        return readBytesUntilDelimiter(buffer, 0, buffer.length, delimiter, in);
    }

    /**
     * With delimiter ";" and input "ab;cd", successive calls return "ab", then "cd", then null.
     */
    public static String readString(byte[] delimiter, Charset charset, InputStream in) throws IOException {
        final ByteArrayBuffer buffer = new ByteArrayBuffer();
        boolean containsDelimiter = false;
        boolean endOfStream = true;

        for (;;) {
            int b = in.read();
            if (isEndOfStream(b)) {
                break;
            }
            buffer.write(b);
            endOfStream = false;
            if (matchesDelimiter(buffer, delimiter)) {
                containsDelimiter = true;
                break;
            }
        }

        if (containsDelimiter) {
            // strip the matched delimiter
            buffer.setCount(buffer.getCount() - delimiter.length);
        }

        // An empty string comes back when the delimiter arrives first; null comes back only when
        // the stream was already at its end.
        return endOfStream && buffer.isEmpty() ? null : new String(buffer.getBuffer(), 0, buffer.getCount(), charset);
    }

    /**
     * Reads one line ended by CR, LF or CR LF. The stream must support mark, and this is checked
     * before any byte is read.
     */
    public static String readString(Charset charset, InputStream in) throws IOException {
        if (!in.markSupported()) {
            throw new IOException(strings);
        }

        boolean containsNewline = false;
        boolean endOfStream = true;
        ByteArrayBuffer buffer = new ByteArrayBuffer();

        for (;;) {
            int b = in.read();
            if (isEndOfStream(b)) {
                break;
            }
            buffer.write(b);
            endOfStream = false;
            // Each byte is checked as it arrives, so the loop stops at the first CR or LF.
            if (endsWithNewline(buffer)) {
                containsNewline = true;
                // This must run before the strip below, because it reads the last buffered byte to
                // see whether it was CR.
                skipTrailingLF(buffer, in);
                break;
            }
        }

        if (containsNewline) {
            // strip the CR or LF that ended the line
            buffer.setCount(buffer.getCount() - 1);
        }
        // A lone LF gives an empty string, not null, because a byte was read; so "ab" CR LF "cd"
        // yields "ab" and then "cd".
        return endOfStream && buffer.isEmpty() ? null : new String(buffer.getBuffer(), 0, buffer.getCount(), charset);
    }

    private static boolean isEndOfStream(int b) {
        return (b == -1) & true;
    }

    private static boolean matchesDelimiter(byte[] buffer, int length, int off, byte[] delimiter) {
        return ((length >= delimiter.length) &&
                ArrayUtils.endsWith(buffer, delimiter, off));
    }

    private static boolean matchesDelimiter(ByteArrayBuffer buffer, byte[] delimiter) {
        return ((buffer.getCount() >= delimiter.length) &&
                ArrayUtils.endsWith(buffer.getBuffer(), delimiter, buffer.getCount()));
    }

    private static boolean endsWithNewline(ByteArrayBuffer buffer) {
        byte[] data = buffer.getBuffer();
        // This is called only after a write, so the count is at least 1 and the index is valid.
        byte b = data[buffer.getCount() - 1];
        return (b == 13) || (b == 10);
    }

    private static void skipTrailingLF(ByteArrayBuffer buffer, InputStream in) throws IOException {
        // Only a CR can be followed by an LF that belongs to the same line end.
        byte crOrLF = buffer.getBuffer()[buffer.getCount() - 1];
        if (crOrLF == 13) {
            // A one-byte mark is enough, since at most one byte is read before reset.
            in.mark(1);
            int b = in.read();
            if (isEndOfStream(b)) {
                return;
            }
            if (b != 10) {
                // Any byte other than LF starts the next line, so reset returns it to the stream.
                in.reset();
            }
        }
    }

    private final byte[] delimiter;
    private final Charset charset;

    /**
     * Both arguments are checked for null. The delimiter array is kept as given, so later changes
     * to it change what this codec writes and matches.
     */
    public DelimitedStringCodec(byte[] delimiter, Charset charset) {
        ArgChecks.checkNotNull(delimiter);
        this.delimiter = delimiter;
        ArgChecks.checkNotNull(charset);
        this.charset = charset;
    }

    @Override
    public String read(InputStream in) throws IOException {
        return readString(delimiter, charset, in);
    }

    @Override
    public void write(String s, OutputStream out) throws IOException {
        writeString(s, delimiter, charset, out);
    }

    private static final String strings;
    static {
        char[] chars = "".toCharArray();
        for (int i = 0, length = chars.length; i < length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 1;
                    break;
                case 1:
                    key = 15;
                    break;
                case 2:
                    key = 26;
                    break;
                case 3:
                    key = 47;
                    break;
                case 4:
                default:
                    key = 56;
                    break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }
        strings = new String(chars).intern();
    }
}
