package com.elrorio.util.codec;

import com.elrorio.util.IoUtils;
import com.elrorio.util.ArgChecks;
import com.elrorio.util.io.StreamCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ByteArrayCodec2 implements StreamCodec<byte[]> {

    private static final String message;

    public static void writeBytes(byte[] bytes, int offset, int length, OutputStream out) throws IOException {
        ArgChecks.checkAtMost(length, 255L, message);
        ByteCodec.writeByte((byte) length, out);
        out.write(bytes, offset, length);
    }

    /**
     * Writes <code>length</code> and maximum 255 bytes to {@link OutputStream}.
     *
     * @param value byte array
     * @param out   stream to write
     * @throws IOException              if I/O error occurred
     */
    public static void writeBytes(byte[] value, OutputStream out) throws IOException {
        writeBytes(value, 0, value.length, out);
    }

    /**
     * Reads array of bytes from {@link InputStream}
     *
     * @param in input stream
     *
     * @return byte array
     *
     * @throws IOException  if I/O error occurred
     */
    public static byte[] readBytes(InputStream in) throws IOException {
        int length = ByteCodec.readByte(in) & 0xFF;
        return IoUtils.readFully(new byte[length], in);
    }

    /**
     * Reads array of bytes from {@link InputStream}
     *
     * @param in input stream
     *
     * @return byte array
     *
     * @throws IOException  if I/O error occurred
     */
    @Override
    public byte[] read(InputStream in) throws IOException {
        return readBytes(in);
    }

    @Override
    public void write(byte[] value, OutputStream out) throws IOException {
        writeBytes(value, out);
    }

    static {
        char[] chars = "".toCharArray();
        int key = 27;
        for (int i = 0, l = chars.length; i < l; i++) {
            chars[i] = (char) (chars[i] ^ (key ^ (i % 7 == 0 ? 58 : i % 7 == 1 ? 99 : i % 7 == 2 ? 65 : i % 7 == 3 ? 115 : i % 7 == 4 ? 88 : i % 7 == 5 ? 82 : 8)));
        }
        message = new String(chars).intern();
    }

}
