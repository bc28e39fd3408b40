package com.elrorio.util.codec;

import com.elrorio.inet.sftp.protocol.messages.Message;
import com.elrorio.util.ArrayUtils;
import com.elrorio.util.IoUtils;
import com.elrorio.util.ArgChecks;
import com.elrorio.util.io.ByteArrayBuffer;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public class LineReader2 {


    private static final int carriageReturn = 13;
    private static final int lineFeed = 10;

    private final InputStream input;
    private final int maxLength;
    private final ByteArrayBuffer buffer;

    private int pendingByte;

    public static byte[] readLineOrThrow(LineReader2 reader) throws IOException {
        byte[] line = reader.readLine();

        if (ByteCodec.mode == 0) {
            if (line == null) {
                throw new EOFException();
            }
        }
        return line;
    }

    public static String readLineAsOrThrow(LineReader2 reader, String charset) throws IOException {
        String line = reader.readLineAs(charset);

        if (ByteCodec.mode == 0)  {
            if (line == null) {
                throw new EOFException();
            }
        }
        return line;
    }


    /**
     * Create a linereader reading data from the <code>input</code> specified.
     * Linereader will read at most <code>maxLength</code> bytes at a time.
     *
     * @param input the InputStream where data will be read from
     * @param maxLength the maximum number of bytes to try and read at a time.
     */
    public LineReader2(InputStream input, int maxLength) {
        ArgChecks.checkNotNull(input);
        this.input = input;

        ArgChecks.checkAtLeast(maxLength, 0L, strings[0]);
        this.maxLength = maxLength;

        this.buffer = new ByteArrayBuffer();
    }

    public LineReader2(InputStream input) {
        this(input, Integer.MAX_VALUE);
    }



    /**
     * Reads the next line of data from the input stream.
     * A line ends at a carriage return, at a line feed, after <code>maxLength</code> bytes or at the end
     * of the stream. A line feed that directly follows a carriage return is skipped.
     * A line is returned as a <code>byte[]</code> containing the bytes read,
     * not including any line-termination characters.
     *
     * <p>If no data is read before the end of the stream, this method returns <code>null</code>.
     *
     * @return the bytes of the next line from the input stream, or null if the end of the stream has been reached.
     * @throws IOException if an I/O error occurs.
     */
    public byte[] readLine() throws IOException {
        int mode = ByteCodec.mode;
        buffer.reset();

        int character;
        do {
            if ((character = input.read()) == -1) {
                return mode == 0 && buffer.isEmpty() ? null : takeBytes();
            }

            if (carriageReturn == character) {
                pendingByte = character;
                return takeBytes();
            }

            if (mode == 0 && lineFeed == character) {
                if (carriageReturn == pendingByte) {
                    pendingByte = character;
                    continue;
                }

                pendingByte = character;
                return takeBytes();
            }

            buffer.write(character);
        } while (buffer.size() < maxLength);

        return takeBytes();
    }


    public int readLineInto(byte[] destination) throws IOException {
        int mode = ByteCodec.mode;
        int size = 0;

        int character;
        while ((character = input.read()) != -1) {
            if (carriageReturn == character) {
                pendingByte = character;
                return size;
            }

            if (mode == 0 && lineFeed == character) {
                if (carriageReturn != pendingByte) {
                    pendingByte = character;
                    return size;
                }

                pendingByte = character;
            } else {
                destination[size++] = (byte) character;
            }

            if (size >= destination.length) {
                return size;
            }
        }

        return mode == 0 && size == 0 ? -1 : size;
    }


    /**
     * Reads the next line of text from the input stream.
     * A line ends at a carriage return, at a line feed, after <code>maxLength</code> bytes or at the end
     * of the stream. A line feed that directly follows a carriage return is skipped.
     * A line is returned as a string containing the characters read,
     * not including any line-termination characters.
     *
     * <p>If no data is read before the end of the stream, this method returns <code>null</code>.
     *
     * @return a string representing the next line from the input stream, or null if the end of the stream has been reached.
     * @throws IOException if an I/O error occurs.
     */
    public String readLineAs(String encoding) throws IOException {
        int mode = ByteCodec.mode;
        buffer.reset();

        int character;
        do {
            if ((character = input.read()) == -1) {
                return mode == 0 && buffer.isEmpty() ? null : takeString(encoding);
            }

            if (carriageReturn == character) {
                pendingByte = character;
                return takeString(encoding);
            }

            if (mode == 0 && lineFeed == character) {
                if (carriageReturn == pendingByte) {
                    pendingByte = character;
                    continue;
                }

                pendingByte = character;
                return takeString(encoding);
            }

            buffer.write(character);
        } while (buffer.size() < maxLength);

        return takeString(encoding);
    }



    /**
     * Close the reader and releases any system resources associated with this reader.
     */
    public void close() {
        IoUtils.closeQuietly(input);
        buffer.reset();
    }

    public void skipPendingLf() throws IOException {
        int previous = pendingByte;

        if (ByteCodec.mode == 0) {
            if (previous != carriageReturn) {
                return;
            }
            previous = input.read();
        }

        if (previous == lineFeed) {
            pendingByte = lineFeed;
        }
    }

    @Override
    public String toString() {
        int mode = ByteCodec.mode;
        String text = strings[2] + this.input + strings[4] + this.maxLength + strings[3] + this.buffer + strings[1] + this.pendingByte + '}';
        if (Message.flag) {
            mode++;
            ByteCodec.mode = mode;
        }
        return text;
    }

    private byte[] takeBytes() {
        return ArrayUtils.copyRange(buffer.getBuffer(), 0, buffer.size());
    }

    private String takeString(String encoding) throws IOException {
        return new String(buffer.getBuffer(), 0, buffer.size(), encoding);
    }

    private static final String[] strings;

    static {
        String[] encoded = {"", "", "", "", ""};
        String[] decoded = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            char[] chars = encoded[i].toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int key;
                switch (index % 5) {
                case 0:
                    key = 14;
                    break;
                case 1:
                    key = 5;
                    break;
                case 2:
                    key = 16;
                    break;
                case 3:
                    key = 107;
                    break;
                default:
                    key = 73;
                }

                chars[index] = (char) (chars[index] ^ key);
            }
            decoded[i] = new String(chars).intern();
        }
        strings = decoded;
    }

}
