package com.elrorio.util.codec;

import com.elrorio.util.IoUtils;
import com.elrorio.util.io.StreamCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Codec for primitive type {@link Byte}.
 */
public class ByteCodec implements StreamCodec<Byte> {

    /**
     * Writes byte value to {@link OutputStream}.
     *
     * @param value byte value to write
     * @param out   stream to write
     * @throws IOException  if I/O error occurred
     */
    public static void writeByte(byte value, OutputStream out) throws IOException {
        out.write(value);
    }

    /**
     * Reads unsigned byte value from {@link InputStream}.
     *
     * @param in input stream
     *
     * @return signed byte
     *
     * @throws IOException  if I/O error occurred
     */
    public static byte readByte(InputStream in) throws IOException {
        return (byte) IoUtils.readUnsignedByte(in);
    }

    @Override
    public void write(Byte value, OutputStream out) throws IOException {
        writeByte(value, out);
    }

    @Override
    public Byte read(InputStream in) throws IOException {
        return readByte(in);
    }

    public static void setSentinel(int[] sentinel) {
        ByteCodec.sentinel = sentinel;
    }

    public static int[] getSentinel() {
        return sentinel;
    }

    static {
        if (getSentinel() != null) {
            setSentinel(new int[5]);
        }
    }

    private static int[] sentinel;

}
