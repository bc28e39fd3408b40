/*
 * Frames a byte array as a single length byte followed by the bytes, so one record holds at most
 * 255 bytes. readBytes sizes a new array from that byte and fills it from the stream. The instance
 * read and write methods delegate to the static helpers.
 */
package com.elrorio.util.serial;

import com.elrorio.util.IoUtils;
import com.elrorio.util.ArgChecks;
import com.elrorio.util.io.StreamCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ByteArrayCodec implements StreamCodec<byte[]> {

    public static void writeBytes(byte[] bytes, int off, int len, OutputStream out) throws IOException {
        // The length must fit in one unsigned byte, so it is checked against 255 before any byte
        // is written.
        ArgChecks.checkUpperBound(len, 255L, strings);
        // The cast keeps the low 8 bits, so a len of 200 goes out as the byte -56.
        ByteCodec.writeByte((byte)len, out);
        out.write(bytes, off, len);
    }

    public static void writeBytes(byte[] bytes, OutputStream out) throws IOException {
        writeBytes(bytes, 0, bytes.length, out);
    }

    public static byte[] readBytes(InputStream in) throws IOException {
        byte b = ByteCodec.readByte(in);
        // Masking with 0xff undoes the sign of the cast, so -56 becomes 200 again and the array
        // size is always 0 to 255.
        byte[] bytes = new byte[b & 0xff];
        return IoUtils.readFully(bytes, in);
    }

    public ByteArrayCodec() {}

    @Override
    public byte[] read(InputStream in) throws IOException {
        return readBytes(in);
    }

    @Override
    public void write(byte[] bytes, OutputStream out) throws IOException {
        writeBytes(bytes, out);
    }

    private static final String strings;
    static {
        char[] chars = "".toCharArray();
        for (int i = 0, length = chars.length; i < length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 27;
                    break;
                case 1:
                    key = 102;
                    break;
                case 2:
                    key = 93;
                    break;
                case 3:
                    key = 25;
                    break;
                case 4:
                default:
                    key = 116;
                    break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }
        strings = new String(chars).intern();
    }
}
