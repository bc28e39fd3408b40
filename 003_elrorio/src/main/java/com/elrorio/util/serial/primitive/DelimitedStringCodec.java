/*
 * Encodes strings as charset bytes followed by a delimiter, and reads them back byte by byte until
 * the delimiter or end of stream. readLine is a separate reader that stops at CR or LF and
 * swallows an LF that directly follows a CR, which relies on mark and reset. Many branches depend
 * on the static ArgChecks.flag, and the notes below describe the case where it is false. readLine
 * flips that flag when it was true on entry, so its value is state shared across calls.
 */
package com.elrorio.util.serial.primitive;

import com.elrorio.util.ArgChecks;
import com.elrorio.util.ByteArrays;
import com.elrorio.util.CharsetUtils;
import com.elrorio.util.io.ByteAccumulator;
import com.elrorio.util.io.ObjectCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DelimitedStringCodec implements ObjectCodec<String> {

    private final byte[] delimiter;

    private final String charset;

    /**
     * Used as the IOException message when readLine is given a stream without mark support.
     */
    private static final String errorMessage = decode("");

    // Applies this class's XOR mask to an embedded string
    private static String decode(String text) {
        // XORs each character with a mask chosen by i % 5, then interns the result. Applying it
        // twice gives back the input.
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 105;
                    break;
                case 1:
                    mask = 52;
                    break;
                case 2:
                    mask = 33;
                    break;
                case 3:
                    mask = 17;
                    break;
                default:
                    mask = 19;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

    public static void writeDelimited(String text, byte[] delimiter, String charset, OutputStream os) throws IOException {
        os.write(CharsetUtils.getBytes(text, charset));
        os.write(delimiter);
    }

    public static String readDelimited(byte[] delimiter, String charset, InputStream is) throws IOException {
        boolean flag = ArgChecks.flag;

        ByteAccumulator bb = new ByteAccumulator();

        int b;
        // The delimiter is checked after every byte, so the scan stops right after the last
        // delimiter byte and never consumes anything beyond it.
        while (!isEndOfStream(b = is.read())) {
            bb.write(b);
            if (endsWithDelimiter(bb, delimiter)) {
                break;
            }
        }

        boolean endOfStream = isEndOfStream(b);
        // With the flag false, a found delimiter is stripped and the rest is decoded. At end of
        // stream, leftover bytes are returned without a delimiter, and null is returned only if
        // nothing was read. For example, with delimiter ';' over "ab;c", successive calls give
        // "ab", then "c", then null.
        if (!flag) {
            if (!endOfStream) {
                bb.truncate(bb.size() - delimiter.length);
                return CharsetUtils.newString(bb.toByteArray(), 0, bb.size(), charset);
            }
            endOfStream = bb.isEmpty();
        }
        if (endOfStream) {
            return null;
        }
        byte[] bytes = bb.toByteArray();
        return CharsetUtils.newString(bytes, 0, bb.size(), charset);
    }

    public static String readLine(String charset, InputStream inputStream) throws IOException {
        boolean flag = ArgChecks.flag;

        // Checked up front because consumeLfAfterCr may need to push one byte back with reset.
        if (!inputStream.markSupported()) {
            throw new IOException(errorMessage);
        }
        ByteAccumulator bb = new ByteAccumulator();

        int b;
        while (!isEndOfStream(b = inputStream.read())) {
            bb.write(b);
            if (endsWithLineBreak(bb)) {
                consumeLfAfterCr(bb, inputStream);
                break;
            }
        }

        boolean endOfStream = isEndOfStream(b);
        if (!flag) {
            if (!endOfStream) {
                // Removes only the single CR or LF that ended the line. An LF consumed after a CR
                // was read straight from the stream and never added to bb.
                bb.truncate(bb.size() - 1);
            } else {
                endOfStream = bb.isEmpty();
            }
        }
        String string;
        if (endOfStream) {
            string = null;
        } else {
            byte[] bytes = bb.toByteArray();
            string = CharsetUtils.newString(bytes, 0, bb.size(), charset);
        }
        // Only runs when the flag was true on entry, and leaves it false for later calls.
        if (flag) {
            ArgChecks.flag = !ArgChecks.flag;
        }
        return string;
    }

    private static boolean isEndOfStream(int b) {
        int value = b;
        // With the flag false, this is simply b == -1.
        if (!ArgChecks.flag) {
            value = value == -1 ? 1 : 0;
        }
        return (value & 1) != 0;
    }

    private static boolean endsWithDelimiter(ByteAccumulator bb, byte[] delimiter) {
        return ByteArrays.endsWith(bb.toByteArray(), delimiter);
    }

    private static boolean endsWithLineBreak(ByteAccumulator bb) {
        boolean flag = ArgChecks.flag;

        // Looks only at the newest byte. With the flag false, 13 (CR) or 10 (LF) ends the line.
        byte b = bb.toByteArray()[bb.size() - 1];
        if (!flag) {
            return b == 13 || b == 10;
        }
        return (b & 1) != 0;
    }

    private static void consumeLfAfterCr(ByteAccumulator bb, InputStream inputStream) throws IOException {
        boolean flag = ArgChecks.flag;

        int b = bb.toByteArray()[bb.size() - 1];
        // With the flag false, nothing happens unless the line ended with CR. In that case one
        // byte is read after mark(1), and reset puts it back unless it is LF or end of stream. For
        // example, "a\r\nb" yields "a" with the LF consumed, while "a\rb" yields "a" and leaves
        // 'b' for the next read.
        if (!flag) {
            if (b != 13) {
                return;
            }
            inputStream.mark(1);
            b = inputStream.read();
        }
        int value = isEndOfStream(b) ? 1 : 0;
        if (!flag) {
            if (value != 0) {
                return;
            }
            value = b;
        }
        if (value != 10) {
            inputStream.reset();
        }
    }

    /**
     * Both arguments go through ArgChecks.checkNotNull. The delimiter array is stored as given, so
     * later changes to it affect this codec.
     */
    public DelimitedStringCodec(byte[] delimiter, String charset) {
        ArgChecks.checkNotNull(delimiter);
        this.delimiter = delimiter;

        ArgChecks.checkNotNull((Object) charset);
        this.charset = charset;
    }

    public String read(InputStream is) throws IOException {
        return readDelimited(delimiter, charset, is);
    }

    public void write(String s, OutputStream os) throws IOException {
        writeDelimited(s, delimiter, charset, os);
    }
}
