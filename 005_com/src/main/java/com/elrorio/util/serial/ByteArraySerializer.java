/*
 * Writes byte arrays as a two-byte length prefix followed by the raw bytes, and reads them back
 * the same way. Three static write/read pairs differ only in how the prefix is ordered: through a
 * supplied StreamReader, big-endian via ShortSerializer.writeShort, or little-endian via
 * writeShortReversed. The instance methods use the StreamReader given at construction, and
 * StringSerializer builds its string format on these methods.
 */
package com.elrorio.util.serial;

import com.elrorio.util.IoUtils;
import com.elrorio.util.ArgChecks;
import com.elrorio.util.io.StreamReader;
import com.elrorio.util.io.StreamCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ByteArraySerializer implements StreamCodec<byte[]> {

    /**
     * Message passed to ArgChecks.checkMaxLength when an array is too long for the prefix; it is
     * decoded once at class load.
     */
    private static final String maxLengthMessage;

    static {
        // XOR-decodes the embedded text
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 15;
                    break;
                case 1:
                    key = 12;
                    break;
                case 2:
                    key = 68;
                    break;
                case 3:
                    key = 24;
                    break;
                default:
                    key = 95;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        maxLengthMessage = new String(chars).intern();
    }


    public static void writeBytesWith(byte[] bytes, int offset, int length, StreamReader order, OutputStream stream) throws IOException {
        // The length must fit the 16-bit prefix, and the cast below keeps only the low 16 bits, so
        // a length of 40000 is written as the short -25536 and restored by the 0xFFFF mask on
        // read.
        ArgChecks.checkMaxLength(length, 65536L, maxLengthMessage);
        ShortSerializer.writeShortWith((short) length, order, stream);
        // Only the prefix goes through the byte order; the payload bytes from offset to
        // offset+length are copied unchanged.
        stream.write(bytes, offset, length);
    }

    public static void writeBytesWith(byte[] bytes, StreamReader order, OutputStream stream) throws IOException {
        writeBytesWith(bytes, 0, bytes.length, order, stream);
    }

    public static void writeBytes(byte[] bytes, int offset, int length, OutputStream stream) throws IOException {
        ArgChecks.checkMaxLength(length, 65536L, maxLengthMessage);
        ShortSerializer.writeShort((short) length, stream);
        stream.write(bytes, offset, length);
    }

    public static void writeBytes(byte[] bytes, OutputStream stream) throws IOException {
        writeBytes(bytes, 0, bytes.length, stream);
    }

    public static void writeBytesReversed(byte[] bytes, int offset, int length, OutputStream stream) throws IOException {
        ArgChecks.checkMaxLength(length, 65536L, maxLengthMessage);
        ShortSerializer.writeShortReversed((short) length, stream);
        stream.write(bytes, offset, length);
    }

    public static void writeBytesReversed(byte[] bytes, OutputStream stream) throws IOException {
        writeBytesReversed(bytes, 0, bytes.length, stream);
    }

    public static byte[] readBytesWith(StreamReader order, InputStream stream) throws IOException {
        // Masking turns the signed short back into 0..65535, so a prefix read as -25536 yields
        // 40000 rather than a negative array size; a zero prefix gives an empty array.
        int length = ShortSerializer.readShortWith(order, stream) & '\uffff';
        byte[] bytes = new byte[length];
        return IoUtils.readFully(bytes, stream);
    }

    public static byte[] readBytes(InputStream stream) throws IOException {
        int length = ShortSerializer.readShort(stream) & '\uffff';
        byte[] bytes = new byte[length];
        return IoUtils.readFully(bytes, stream);
    }

    public static byte[] readBytesReversed(InputStream stream) throws IOException {
        int length = ShortSerializer.readShortReversed(stream) & '\uffff';
        byte[] bytes = new byte[length];
        return IoUtils.readFully(bytes, stream);
    }


    private final StreamReader byteOrder;

    public ByteArraySerializer(StreamReader byteOrder) {
        this.byteOrder = byteOrder;
    }

    @Override
    public void write(byte[] bytes, OutputStream outputStream) throws IOException {
        writeBytesWith(bytes, byteOrder, outputStream);

    }

    @Override
    public byte[] read(InputStream inputStream) throws IOException {
        return readBytesWith(byteOrder, inputStream);
    }
}
