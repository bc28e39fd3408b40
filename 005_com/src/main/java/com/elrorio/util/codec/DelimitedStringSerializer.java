/*
 * Encodes strings as their charset bytes followed by a fixed delimiter and reads them back by
 * scanning the stream byte by byte for that delimiter. readUntilDelimiter fills a caller's array,
 * readStringUntilDelimiter grows a buffer, and readLine treats CR, LF or CRLF as the terminator.
 * Most methods first fetch CodecFlags.get(), and the private helpers they call check it again.
 * With that value null, a found terminator is stripped from the result and a null or -1 marks end
 * of stream with nothing read. readLine peeks one byte after a CR, so it needs a stream with mark
 * support.
 */
package com.elrorio.util.codec;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.ArgChecks;
import com.elrorio.util.ArrayUtils;
import com.elrorio.util.io.GrowableByteArrayOutputStream;
import com.elrorio.util.io.StreamCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

public class DelimitedStringSerializer implements StreamCodec<String> {

    private static final String unsupportedMarkMessage;

    /**
     * No escaping is done, so a value that itself contains the delimiter bytes reads back as more
     * than one piece.
     */
    public static void writeWithDelimiter(byte[] value, int off, int len, byte[] delimiter, OutputStream os) throws IOException {
        os.write(value, off, len);
        os.write(delimiter);
    }

    public static void writeWithDelimiter(byte[] value, byte[] delimiter, OutputStream os) throws IOException {
        writeWithDelimiter(value, 0, value.length, delimiter, os);
    }

    public static void writeWithDelimiter(String value, byte[] delimiter, Charset charset, OutputStream os) throws IOException {
        writeWithDelimiter(value.getBytes(charset), delimiter, os);
    }

    /**
     * With CodecFlags.get() null, bytes go into b from off until the delimiter completes or len
     * bytes are stored. The result is the byte count without the delimiter, or -1 when the stream
     * ends before any byte. For delimiter CR LF and input "ab" CR LF, count reaches 4 and 2 is
     * returned.
     */
    public static int readUntilDelimiter(byte[] b, int off, int len, byte[] delimiter, InputStream is) throws IOException {
        int position = off;
        int[] flags = CodecFlags.get();
        int count = 0;
        boolean endEncountered = false;
        boolean dataRead = false;
        int next;
        while (!isEndOfStream(next = is.read())) {
            b[position++] = (byte) next;
            count++;
            dataRead = true;
            // The end position off + count is passed so that the match is tested against the bytes
            // just written, not the array's end.
            int check = endsWithDelimiter(b, count, off + count, delimiter) ? 1 : 0;
            if (flags == null) {
                if (check != 0) {
                    endEncountered = true;
                    break;
                }
                check = count;
            }
            if (check >= len) {
                break;
            }
        }
        if (flags != null) {
            return endEncountered ? 1 : 0;
        }
        if (endEncountered) {
            count -= delimiter.length;
        }
        return dataRead ? count : -1;
    }

    public static int readUntilDelimiter(byte[] b, byte[] delimiter, InputStream is) throws IOException {
        return readUntilDelimiter(b, 0, b.length, delimiter, is);
    }

    /**
     * With CodecFlags.get() null, the delimiter is removed when found. If the stream ends first,
     * the gathered bytes are returned without trimming, and null is returned only when nothing at
     * all was read.
     */
    public static String readStringUntilDelimiter(byte[] delimiter, Charset charset, InputStream is) throws IOException {
        int[] flags = CodecFlags.get();
        GrowableByteArrayOutputStream baos = new GrowableByteArrayOutputStream();
        int next;
        while (!isEndOfStream(next = is.read())) {
            baos.write(next);
            if (endsWithDelimiter(baos, delimiter)) {
                break;
            }
        }
        boolean endOfStream = isEndOfStream(next);
        if (flags == null && !endOfStream) {
            // drop the delimiter from the collected bytes
            baos.setSize(baos.size() - delimiter.length);
        }
        if (endOfStream && (flags != null || baos.isEmpty())) {
            return null;
        }
        return new String(baos.getBuffer(), 0, baos.size(), charset);
    }

    /**
     * With CodecFlags.get() null, reading stops at the first CR or LF. skipLineEnd then swallows
     * an LF that directly follows a CR, so a CRLF pair ends one line and does not yield an empty
     * next line.
     */
    public static String readLine(Charset charset, InputStream is) throws IOException {
        int[] flags = CodecFlags.get();
        if (!is.markSupported()) {
            throw new IOException(unsupportedMarkMessage);
        }
        GrowableByteArrayOutputStream baos = new GrowableByteArrayOutputStream();
        int next;
        readLoop:
        while (true) {
            next = is.read();
            if (isEndOfStream(next))
                break;
            baos.write(next);
            do {
                if (!endsWithLineEnd(baos))
                    continue readLoop;
                skipLineEnd(baos, is);
            } while (flags != null);
            break;
        }
        boolean endOfStream = isEndOfStream(next);
        // Only one byte is trimmed because the LF of a CRLF pair was consumed from the stream,
        // never stored.
        if (flags == null && !endOfStream) {
            // drop the trailing CR or LF
            baos.setSize(baos.size() - 1);
        }
        String line = endOfStream && (flags != null || baos.isEmpty()) ? null : new String(baos.getBuffer(), 0, baos.size(), charset);
        if (flags != null) {
            Message.setFlag("");
        }
        return line;
    }

    /**
     * With CodecFlags.get() null, this is true only for the -1 that InputStream.read returns at
     * end of stream.
     */
    private static boolean isEndOfStream(int b) {
        int[] flags = CodecFlags.get();
        int result = b;
        if (flags == null) {
            result = b == -1 ? 1 : 0;
        }
        return (result & 1) != 0;
    }

    private static boolean endsWithDelimiter(byte[] b, int count, int off, byte[] delimiter) {
        int[] flags = CodecFlags.get();
        if (flags != null) {
            return (count & 1) != 0;
        }
        // A buffer shorter than the delimiter cannot end with it, which also keeps endsWithAt from
        // reaching before the start of the data.
        if (count < delimiter.length) {
            return false;
        }
        return ArrayUtils.endsWithAt(b, delimiter, off);
    }

    private static boolean endsWithDelimiter(GrowableByteArrayOutputStream baos, byte[] delimiter) {
        int[] flags = CodecFlags.get();
        int size = baos.size();
        if (flags != null) {
            return (size & 1) != 0;
        }
        if (size < delimiter.length) {
            return false;
        }
        return ArrayUtils.endsWithAt(baos.getBuffer(), delimiter, baos.size());
    }

    /**
     * Byte 13 is CR and 10 is LF; it reads the last stored byte, so the buffer must hold at least
     * one byte.
     */
    private static boolean endsWithLineEnd(GrowableByteArrayOutputStream baos) {
        int[] flags = CodecFlags.get();
        byte b = baos.getBuffer()[baos.size() - 1];
        if (flags != null) {
            return (b & 1) != 0;
        }
        return b == 13 || b == 10;
    }

    // After a CR, consumes a following LF if present, otherwise rewinds the stream
    private static void skipLineEnd(GrowableByteArrayOutputStream baos, InputStream is) throws IOException {
        int[] flags = CodecFlags.get();
        int b = baos.getBuffer()[baos.size() - 1];
        if (flags == null) {
            if (b != 13)
                return;
            // A read limit of 1 covers the single peeked byte that reset may need to restore.
            is.mark(1);
            b = is.read();
        }
        int check = isEndOfStream(b) ? 1 : 0;
        if (flags == null) {
            // At end of stream nothing was consumed, so no reset is needed.
            if (check != 0)
                return;
            check = b;
        }
        if (check != 10)
            is.reset();
    }

    private final byte[] delimiter;
    private final Charset charset;

    /**
     * Both arguments are checked with ArgChecks.notNull before being stored.
     */
    public DelimitedStringSerializer(byte[] delimiter, Charset charset) {
        ArgChecks.notNull(delimiter);
        this.delimiter = delimiter;
        ArgChecks.notNull(charset);
        this.charset = charset;
    }

    /**
     * Reads whatever write produced: the delimiter that write appends is stripped again here.
     */
    @Override
    public String read(InputStream is) throws IOException {
        return readStringUntilDelimiter(delimiter, charset, is);
    }

    @Override
    public void write(String value, OutputStream os) throws IOException {
        writeWithDelimiter(value, delimiter, charset, os);
    }

    // XOR-decodes the message constant
    private static char[] decode(char[] cs) {
        char[] arr = cs;
        int cnt = arr.length;
        int i = 0;
        while (cnt > i) {
            arr[i] = (char) (arr[i] ^ (i % 7 == 0 ? 42 : (i % 7 == 1 ? 5 : (i % 7 == 2 ? 31 : (i % 7 == 3 ? 10 : (i % 7 == 4 ? 30 : (i % 7 == 5 ? 67 : 18)))))) ^ 3);
            i++;
        }
        return arr;
    }

    static {
        char[] cs = "".toCharArray();
        char[] xor = decode(cs);
        unsupportedMarkMessage = new String(xor).intern();
    }
}
