package com.elrorio.util.codec;

import com.elrorio.util.ArgChecks;
import com.elrorio.util.IoUtils;
import com.elrorio.util.Marker;
import com.elrorio.util.ArrayUtils;
import com.elrorio.util.io.GrowableByteArrayOutputStream;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Objects;

@Marker
public class CommonLineReader implements AutoCloseable {

    private static final int CR = 13;
    private static final int LF = 10;

    private final InputStream in;
    private final int maxLineLength;
    private final GrowableByteArrayOutputStream buffer;

    private int previousChar;

    public static byte[] readLine(CommonLineReader reader) throws IOException {
        int[] sentinel = ByteCodec.getSentinel();
        byte[] line = reader.readLine();

        if(sentinel != null || Objects.nonNull(line)) {
            return line;
        } else {
            throw new EOFException();
        }
    }

    public static String readLine(CommonLineReader reader, Charset charset) throws IOException {
        int[] sentinel = ByteCodec.getSentinel();
        String line = reader.readLine(charset);

        if(sentinel != null || Objects.nonNull(line)) {
            return line;
        } else {
            throw new EOFException();
        }
    }

    /**
     * Creates new <tt>CommonLineReader</tt> with specified maximum line length.
     *
     * @param in stream to read
     */
    public CommonLineReader(InputStream in, int maxLineLength) {
        ArgChecks.checkNotNull(in);
        this.in = in;
        ArgChecks.checkAtLeast(maxLineLength, 0L, labels[0]);
        this.maxLineLength = maxLineLength;
        this.buffer = new GrowableByteArrayOutputStream();
    }

    /**
     * Creates new <tt>CommonLineReader</tt> with unlimited line length.
     *
     * @param in stream to read
     */
    public CommonLineReader(InputStream in) {
        this(in, Integer.MAX_VALUE);
    }

    /**
     * Reads line separated byte array from input stream.
     * Returns <code>null</code> if end of stream reached.
     * Collects input until CR or LF is encountered; an LF directly
     * following a CR is skipped.
     *
     * @return byte array or <code>null</code> if end of stream reached
     * @throws IOException if I/O error occurred
     */
    public byte[] readLine() throws IOException {
        int[] sentinel = ByteCodec.getSentinel();
        int func;
        buffer.reset();
        while ((func = in.read()) != -1) {

            if (func == CR) {
                previousChar = func;
                return makeLine();
            }

            // with a sentinel set, LF is stored like any other byte
            if (func == LF && sentinel == null) {
                if (previousChar == CR) {
                    previousChar = func;
                    if (buffer.size() < maxLineLength) {
                        continue;
                    }
                    return makeLine();
                }
                previousChar = func;
                return makeLine();
            }

            buffer.write(func);
            if (buffer.size() >= maxLineLength) {
                return makeLine();
            }

        }
        return sentinel == null && buffer.isEmpty() ? null : makeLine();
    }

    /**
     * Reads line separated bytes from input stream into the specified byte
     * array and returns the number of bytes read.
     * If the array is filled, its length is returned. <tt>\r</tt>,
     * <tt>\n</tt> and <tt>\r\n</tt> are supported as line separator.
     * Separator is not stored in the byte array.
     * Returns <tt>-1</tt> if end of stream reached before any byte was read.
     *
     * @param line byte array to store read line
     * @return number of read bytes
     * @throws IOException              if I/O error occurred
     */
    public int readLine(byte[] line) throws IOException {
        int[] sentinel = ByteCodec.getSentinel();

        int func;
        int pos = 0;

        while ((func = in.read()) != -1) {

            if (func == CR) {
                previousChar = func;
                return pos;
            }

            // with a sentinel set, LF is stored like any other byte
            if (func == LF && sentinel == null) {
                if (previousChar == CR) {
                    previousChar = func;
                    if (pos < line.length) {
                        continue;
                    }
                    return pos;
                }
                previousChar = func;
                return pos;
            }
            line[pos++] = (byte) func;

            if (pos >= line.length) {
                if (sentinel != null) {
                    // with a sentinel set, the byte is stored again unless the count equals CR
                    if (pos != CR) {
                        line[pos++] = (byte) func;
                    }
                    previousChar = func;
                }
                return pos;
            }

        }

        return sentinel == null && pos == 0 ? -1 : pos;
    }

    /**
     * Reads line separated string from input stream.
     * Returns <code>null</code> if end of stream reached.
     *
     * @param charset charset to decode byte array
     * @return string or <code>null</code> if end of stream reached
     * @throws IOException if I/O error occurred
     */
    public String readLine(Charset charset) throws IOException {
        int[] sentinel = ByteCodec.getSentinel();
        int func;
        buffer.reset();
        while ((func = in.read()) != -1) {

            if (func == CR) {
                previousChar = func;
                return makeLine(charset);
            }

            // with a sentinel set, LF is stored like any other byte
            if (func == LF && sentinel == null) {
                if (previousChar == CR) {
                    previousChar = func;
                    if (buffer.size() < maxLineLength) {
                        continue;
                    }
                    return makeLine(charset);
                }
                previousChar = func;
                return makeLine(charset);
            }

            buffer.write(func);
            if (buffer.size() >= maxLineLength) {
                return makeLine(charset);
            }

        }
        return sentinel == null && buffer.isEmpty() ? null : makeLine(charset);
    }

    /**
     * Closes stream and clears internal stream buffer.
     */
    @Override
    public void close() {
        IoUtils.closeQuietly(in);
        buffer.reset();
    }

    /**
     * If the last line ended with CR and the next byte in <code>in</code>
     * stream is LF, then this byte will be skipped.
     *
     * @throws IOException if I/O error occurred
     */
    public void consumeLF() throws IOException {
        int[] sentinel = ByteCodec.getSentinel();

        if (previousChar == CR && sentinel == null) {
            int i = in.read();
            if (i == LF) {
                previousChar = LF;
            }
        }
    }

    @Override
    public String toString() {
        return new StringBuilder()
                .append(labels[3])
                .append(in)
                .append(labels[2])
                .append(maxLineLength)
                .append(labels[1])
                .append(buffer)
                .append(labels[4])
                .append(previousChar)
                .append('}')
                .toString();
    }

    private byte[] makeLine() {
        return ArrayUtils.copyRange(buffer.getBuffer(), 0, buffer.size());
    }

    private String makeLine(Charset charset) {
        return new String(buffer.getBuffer(), 0, buffer.size(), charset);
    }

    private static final String[] labels;

    static {
        String[] strings = new String[5];
        int index = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = '\u0014';
        int pos = -1;
        outer:
        while (true) {
            int key = 91;
            pos++;
            String chunk = data.substring(pos, Math.min(pos + chunkLength, data.length()));
            int mode = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                for (int k = 0; k < chars.length; k++) {
                    int mask;
                    switch (k % 7) {
                        case 0:
                            mask = 122;
                            break;
                        case 1:
                            mask = 106;
                            break;
                        case 2:
                            mask = 31;
                            break;
                        case 3:
                            mask = 55;
                            break;
                        case 4:
                            mask = 102;
                            break;
                        case 5:
                            mask = 105;
                            break;
                        default:
                            mask = 3;
                            break;
                    }
                    chars[k] = (char) (chars[k] ^ (key ^ mask));
                }
                String decoded = new String(chars).intern();
                switch (mode) {
                    case 0:
                        strings[index++] = decoded;
                        if ((pos += chunkLength) < dataLength) {
                            chunkLength = data.charAt(pos);
                            break;
                        }
                        break outer;
                    default:
                        strings[index++] = decoded;
                        if ((pos += chunkLength) < dataLength) {
                            chunkLength = data.charAt(pos);
                            continue outer;
                        }
                        data = "";
                        dataLength = "".length();
                        chunkLength = '\u0015';
                        pos = -1;
                        break;
                }
                key = 37;
                pos++;
                chunk = data.substring(pos, Math.min(pos + chunkLength, data.length()));
                mode = 0;
            }
        }
        labels = strings;
    }

}
