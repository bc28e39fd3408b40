/*
 * Splits a byte stream into lines, returned as byte arrays, as strings decoded with a given
 * charset, or written into a caller's array. The byte[] and String readers gather bytes in one
 * reused buffer that is reset at the start of each call. That buffer is turned into the result
 * when a terminator, the end of the stream or the length limit is reached. The previousChar field
 * is shared by all read methods and consumeLF, carries over between calls, and changes only when a
 * CR or LF is read. The two static helpers turn a null end-of-stream result into an EOFException.
 */
package com.elrorio.util.serial;

import com.elrorio.util.Marker;
import com.elrorio.util.ArrayUtils;
import com.elrorio.util.IoUtils;
import com.elrorio.util.ArgChecks;
import com.elrorio.util.io.ByteArrayBuffer;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

/**
 * Reads lines terminated by CR, LF or CR LF from a byte stream. A line longer
 * than the maximum line length is returned in parts. consumeLF() can be called
 * after a line ended by CR to consume a following LF.
 */
@Marker
public class CommonLineReader implements AutoCloseable {
    private static final int CR = 13;
    private static final int LF = 10;

    /**
     * The stream is closed by close(), so callers should not close it separately while the reader
     * is still in use.
     */
    private final InputStream in;
    /**
     * Limits the lines returned by readLine() and readLine(Charset); readLine(byte[]) is bounded
     * by its array instead.
     */
    private final int maxLineLength;
    private final ByteArrayBuffer buffer;
    /**
     * Holds the last terminator seen, CR or LF. An LF read while this holds CR is dropped instead
     * of ending an empty line.
     */
    private int previousChar;

    /**
     * For callers that treat running out of lines as an error rather than a null result.
     */
    public static byte[] readLine(CommonLineReader reader) throws IOException {
        byte[] line = reader.readLine();
        if (line == null) {
            throw new EOFException();
        }
        return line;
    }

    public static String readLine(CommonLineReader reader, Charset charset) throws IOException {
        String line = reader.readLine(charset);
        if (line == null) {
            throw new EOFException();
        }
        return line;
    }

    public CommonLineReader(InputStream in, int maxLineLength) {
        ArgChecks.checkNotNull(in);
        this.in = in;
        ArgChecks.checkLowerBound(maxLineLength, 0L, strings[0]);
        this.maxLineLength = maxLineLength;
        this.buffer = new ByteArrayBuffer();
    }

    public CommonLineReader(InputStream in) {
        // Integer.MAX_VALUE leaves no practical limit, so lines come back whole.
        this(in, Integer.MAX_VALUE);
    }

    public byte[] readLine() throws IOException {
        buffer.reset();
        do {
            int curChar = in.read();
            switch (curChar) {
                case CR: {
                    previousChar = curChar;
                    return makeLine();
                }
                case LF: {
                    if (previousChar == CR) {
                        // LF of a CR LF pair, the line already ended at the CR
                        previousChar = curChar;
                        // In a do-while, continue jumps to the loop condition, so reading goes on
                        // without adding the LF to the buffer.
                        continue;
                    }
                    previousChar = curChar;
                    return makeLine();
                }
                case -1: {
                    // At end of stream this returns null only when no bytes were gathered in this
                    // call; otherwise it returns the unterminated last line.
                    return buffer.isEmpty() ? null : makeLine();
                }
            }
            buffer.write(curChar);
        } while (buffer.getCount() < maxLineLength);
        return makeLine();
    }

    /**
     * Reads the next line of text into the specified byte buffer.
     *
     * @param buffer output buffer
     * @return number of bytes read, or -1 if the end of the stream has
     * already been reached
     */
    public int readLine(byte[] buffer) throws IOException {
        // Counts the bytes written into the caller's array. Unlike the other readers this one uses
        // no internal buffer and ignores maxLineLength.
        int n = 0;
        do {
            int curChar = in.read();
            switch (curChar) {
                case CR: {
                    previousChar = curChar;
                    return n;
                }
                case LF: {
                    if (previousChar == CR) {
                        // LF of a CR LF pair, the line already ended at the CR
                        previousChar = curChar;
                        continue;
                    }
                    previousChar = curChar;
                    return n;
                }
                case -1: {
                    // Returns the partial count, or -1 when the stream ended before any byte was
                    // read in this call.
                    return n != 0 ? n : -1;
                }
            }
            buffer[n++] = (byte)curChar;
        } while (n < buffer.length);
        return n;
    }

    /**
     * Follows the same steps as readLine() but decodes the gathered bytes with the charset instead
     * of returning them raw.
     */
    public String readLine(Charset charset) throws IOException {
        buffer.reset();
        do {
            int curChar = in.read();
            switch (curChar) {
                case CR: {
                    previousChar = curChar;
                    return makeLine(charset);
                }
                case LF: {
                    if (previousChar == CR) {
                        // LF of a CR LF pair, the line already ended at the CR
                        previousChar = curChar;
                        continue;
                    }
                    previousChar = curChar;
                    return makeLine(charset);
                }
                case -1: {
                    return buffer.isEmpty() ? null : makeLine(charset);
                }
            }
            buffer.write(curChar);
        } while (buffer.getCount() < maxLineLength);
        return makeLine(charset);
    }

    @Override
    public void close() {
        IoUtils.closeQuietly(in);
        buffer.reset();
    }

    /**
     * Lets a caller finish a CR LF pair at once instead of leaving the LF for the next read.
     */
    public void consumeLF() throws IOException {
        int last = previousChar;
        if (last == CR) {
            // A byte is read only when the last terminator was CR, and it is consumed whether or
            // not it is LF.
            last = in.read();
        }
        if (last == LF) {
            // Once LF is recorded, the next read no longer drops a leading LF as the second half
            // of a CR LF pair.
            previousChar = LF;
        }
    }

    @Override
    public String toString() {
        return strings[2] + in +
               strings[3] + maxLineLength +
               strings[4] + buffer +
               strings[1] + previousChar + '}';
    }

    private byte[] makeLine() {
        // Returns the bytes gathered so far, positions 0 up to the buffer's count.
        return ArrayUtils.copyRange(buffer.getBuffer(), 0, buffer.getCount());
    }

    private String makeLine(Charset charset) {
        // Decodes the same range with the given charset.
        return new String(buffer.getBuffer(), 0, buffer.getCount(), charset);
    }

    private static final String[] strings;
    static {
        String[] encoded = {"", "", "", "", ""};
        String[] decoded = new String[5];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            for (int i = 0, length = chars.length; i < length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 53;
                        break;
                    case 1:
                        key = 71;
                        break;
                    case 2:
                        key = 82;
                        break;
                    case 3:
                        key = 83;
                        break;
                    case 4:
                    default:
                        key = 70;
                        break;
                }
                chars[i] = (char)(chars[i] ^ key);
            }
            decoded[index] = new String(chars).intern();
        }
        strings = decoded;
    }
}
