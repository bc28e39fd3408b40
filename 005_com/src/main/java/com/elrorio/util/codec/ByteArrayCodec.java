/*
 * Writes and reads byte arrays as frames: a two-byte length followed by the payload bytes. The
 * length's byte order comes from a ByteConverter or is fixed as big-endian or little-endian, and a
 * frame must be read with the variant that matches its writer. An instance binds one
 * ByteConverter, so the Codec2 write and read use the converter-based pair.
 */
package com.elrorio.util.codec;

import com.elrorio.util.ByteConverter;
import com.elrorio.util.ArgChecks;
import com.elrorio.util.StreamUtils;
import com.elrorio.util.io.Codec2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ByteArrayCodec implements Codec2<byte[]> {
    /**
     * Label handed to ArgChecks.checkLimit with each frame length; it is built once in the static
     * block below.
     */
    private static final String lengthLabel;

    // Decodes the message string with a repeating XOR key.
    static {
        final char[] values = "".toCharArray();
        for (int i = 0; i < values.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 125;
                    break;
                case 1:
                    key = 15;
                    break;
                case 2:
                    key = 32;
                    break;
                case 3:
                    key = 14;
                    break;
                default:
                    key = 58;
                    break;
            }
            values[i] = (char) (values[i] ^ key);
        }
        lengthLabel = new String(values).intern();
    }

    public static void writeFrame(byte[] b, int off, int len, ByteConverter conv, OutputStream out) throws IOException {
        // Lengths up to 65535 survive the short cast: 65535 becomes -1, goes out as the two bytes
        // FF FF, and readFrame masks it back to 65535.
        ArgChecks.checkLimit(len, 65536L, ByteArrayCodec.lengthLabel);
        ShortCodec.writeShort((short) len, conv, out);
        out.write(b, off, len);
    }

    public static void writeFrame(byte[] b, ByteConverter conv, OutputStream out) throws IOException {
        // A null b throws NullPointerException at b.length before anything is written.
        writeFrame(b, 0, b.length, conv, out);
    }

    public static void writeFrame(byte[] b, int off, int len, OutputStream out) throws IOException {
        ArgChecks.checkLimit(len, 65536L, ByteArrayCodec.lengthLabel);
        // The length is written big-endian, so readFrame(InputStream) is the matching reader.
        ShortCodec.writeShort((short) len, out);
        out.write(b, off, len);
    }

    public static void writeFrame(byte[] b, OutputStream out) throws IOException {
        writeFrame(b, 0, b.length, out);
    }

    public static void writeFrameLittleEndian(byte[] b, int off, int len, OutputStream out) throws IOException {
        ArgChecks.checkLimit(len, 65536L, ByteArrayCodec.lengthLabel);
        // The low byte goes first, and only readFrameLittleEndian reads this order back.
        ShortCodec.writeShortLittleEndian((short) len, out);
        out.write(b, off, len);
    }

    public static void writeFrameLittleEndian(byte[] b, OutputStream out) throws IOException {
        writeFrameLittleEndian(b, 0, b.length, out);
    }

    // The frame length is stored as an unsigned 16-bit value.
    public static byte[] readFrame(ByteConverter conv, InputStream in) throws IOException {
        // The mask undoes sign extension: a stored length of FF FF reads as short -1, and 0xFFFF &
        // -1 gives 65535. The array is then given to StreamUtils.readFully and its result is
        // returned.
        final byte[] frame = new byte[0xFFFF & ShortCodec.readShort(conv, in)];
        return StreamUtils.readFully(frame, in);
    }

    public static byte[] readFrame(InputStream in) throws IOException {
        final byte[] frame = new byte[0xFFFF & ShortCodec.readShort(in)];
        return StreamUtils.readFully(frame, in);
    }

    public static byte[] readFrameLittleEndian(InputStream in) throws IOException {
        final byte[] frame = new byte[0xFFFF & ShortCodec.readShortLittleEndian(in)];
        return StreamUtils.readFully(frame, in);
    }

    /**
     * Converter passed to writeFrame and readFrame by the instance methods.
     */
    private final ByteConverter numberCodec;

    public ByteArrayCodec(ByteConverter numberCodec) {
        this.numberCodec = numberCodec;
    }

    @Override
    public void write(byte[] b, OutputStream out) throws IOException {
        writeFrame(b, this.numberCodec, out);
    }

    @Override
    public byte[] read(InputStream in) throws IOException {
        return readFrame(this.numberCodec, in);
    }
}
