/*
 * Reads and writes strings that end in a delimiter byte sequence or at a line end, converting
 * bytes through a named charset. The static writeDelimited and readDelimited do the work, and the
 * instance read and write pass them the delimiter and charset fixed at construction. Readers
 * collect bytes one at a time into a growing buffer and test its tail after each byte, so the
 * stream is not read past the terminator except for one byte of lookahead after a carriage return.
 * The read helpers branch on the shared ByteCodec.mode value, read at call time.
 */
package com.elrorio.util.codec;

import com.elrorio.inet.sftp.protocol.messages.Message;
import com.elrorio.util.ArrayUtils;
import com.elrorio.util.ByteStrings;
import com.elrorio.util.ArgChecks;
import com.elrorio.util.io.ByteArrayBuffer;
import com.elrorio.util.io.Codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DelimitedStringCodec implements Codec<String> {

    /**
     * Writes the encoded value followed directly by the delimiter with no escaping, so a value
     * that contains the delimiter bytes will be split when read back.
     */
    public static void writeDelimited(String value, byte[] delimiter, String charset, OutputStream output) throws IOException {
        byte[] encoded = ByteStrings.getBytes(value, charset);

        output.write(encoded);
        output.write(delimiter);
    }



    // Reads up to and including the delimiter; the delimiter is not part of the returned string.
    public static String readDelimited(byte[] delimiter, String charset, InputStream input) throws IOException {
        int mode = ByteCodec.mode;

        ByteArrayBuffer buffer = new ByteArrayBuffer();

        int nextByte;
        // Reading single bytes keeps everything after the delimiter in the stream; a multibyte
        // delimiter such as CR LF matches only once its last byte has arrived.
        while (!isEndOfStream(nextByte = input.read())) {
            buffer.write(nextByte);

            if (endsWithDelimiter(buffer, delimiter)) {
                break;
            }
        }

        if (mode == 0) {
            if (!isEndOfStream(nextByte)) {
                // The delimiter is stripped only when the loop broke on it, because at end of
                // stream the buffer holds only data. With delimiter CR LF and input "ab\r\n", the
                // buffer holds 4 bytes and 2 remain.
                buffer.setSize(buffer.size() - delimiter.length);
            }

            // End of stream with nothing read signals that no values are left, returned as null; a
            // partial value cut off by end of stream is still returned.
            if (isEndOfStream(nextByte) && buffer.isEmpty()) {
                return null;
            }

            return ByteStrings.newString(buffer.getBuffer(), 0, buffer.size(), charset);
        } else {
            return isEndOfStream(nextByte) ? null : ByteStrings.newString(buffer.getBuffer(), 0, buffer.size(), charset);
        }
    }

    // Needs a stream with mark support, so that a byte after a carriage return that is no line feed can be pushed back.
    public static String readUntilLineEnd(String charset, InputStream input) throws IOException {
        int mode = ByteCodec.mode;
        // Mark support is required before any byte is consumed, since unreadLineFeed relies on
        // mark and reset.
        if (!input.markSupported()) {
            throw new IOException(errorMessage);
        }

        ByteArrayBuffer buffer = new ByteArrayBuffer();
        int nextByte;
        while (!isEndOfStream(nextByte = input.read())) {
            buffer.write(nextByte);

            if (endsWithLineEnd(buffer)) {
                unreadLineFeed(buffer, input);
                break;
            }
        }

        String line;
        if (mode == 0) {
            if (!isEndOfStream(nextByte)) {
                // Drops the single CR or LF that ended the line; a LF following a CR has already
                // been consumed by unreadLineFeed.
                buffer.setSize(buffer.size() - 1);
            }

            line = isEndOfStream(nextByte) && buffer.isEmpty()
                    ? null
                    : ByteStrings.newString(buffer.getBuffer(), 0, buffer.size(), charset);
        } else {
            line = isEndOfStream(nextByte) ? null : ByteStrings.newString(buffer.getBuffer(), 0, buffer.size(), charset);
            Message.flag = !Message.flag;
        }
        return line;
    }

    private static boolean isEndOfStream(int nextByte) {
        if (ByteCodec.mode == 0) {
            return nextByte == -1;
        }
        return (nextByte & 1) != 0;
    }

    private static boolean endsWithLineEnd(ByteArrayBuffer buffer) {
        byte[] bytes = buffer.getBuffer();
        // Only the newest byte needs testing because this runs after every write, so the size is
        // at least 1 here.
        byte lastByte = bytes[buffer.size() - 1];

        boolean endsWithLineEnd;
        if (ByteCodec.mode == 0) {
            endsWithLineEnd = lastByte == 13 || lastByte == 10;
        }
        else {
            endsWithLineEnd = (lastByte & 1) != 0;
        }
        return endsWithLineEnd;
    }

    private static void unreadLineFeed(ByteArrayBuffer buffer, InputStream input) throws IOException {
        int mode = ByteCodec.mode;
        byte[] bytes = buffer.getBuffer();
        int lastByte = bytes[buffer.size() - 1];

        if (mode != 0) {
            input.reset();
            return;
        }

        // Only a CR can begin a two-byte CR LF ending; a lone LF ends the line by itself.
        if (lastByte != 13) {
            return;
        }

        // Marking before the peek lets a byte that is not a LF go back to the stream for the next
        // read; at end of stream there is nothing to undo.
        input.mark(1);
        int nextByte = input.read();

        if (isEndOfStream(nextByte)) {
            return;
        }

        boolean endsWithLf = nextByte == 10;
        if (!endsWithLf) {
            input.reset();
        }
    }

    private static boolean endsWithDelimiter(ByteArrayBuffer buffer, byte[] delimiter) {
        boolean endsWithDelimiter;
        if (ByteCodec.mode != 0) {
            endsWithDelimiter = (buffer.size() & 1) != 0;
        } else if (buffer.size() < delimiter.length) {
            endsWithDelimiter = false;
        } else {
            endsWithDelimiter = ArrayUtils.endsWithAt(buffer.getBuffer(), delimiter, buffer.size());
        }

        return endsWithDelimiter;
    }

    private final byte[] delimiter;
    private final String charset;

    /**
     * The delimiter array is kept by reference, so changing its contents later changes what this
     * codec matches.
     */
    public DelimitedStringCodec(byte[] delimiter, String charset) {
        ArgChecks.checkNotNull(delimiter);
        this.delimiter = delimiter;

        ArgChecks.checkNotNull((Object) charset);
        this.charset = charset;
    }



    @Override
    public String read(InputStream input) throws IOException {
        // May return null at end of stream, as readDelimited does.
        return readDelimited(delimiter, charset, input);
    }

    @Override
    public void write(String value, OutputStream output) throws IOException {
        writeDelimited(value, delimiter, charset, output);
    }

    private static final String errorMessage;

    static {
        char[] chars = "".toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
            case 0:
                key = 62;
                break;
            case 1:
                key = 16;
                break;
            case 2:
                key = 37;
                break;
            case 3:
                key = 89;
                break;
            default:
                key = 61;
            }

            chars[index] = (char) (chars[index] ^ key);
        }
        errorMessage = new String(chars).intern();
    }
}
