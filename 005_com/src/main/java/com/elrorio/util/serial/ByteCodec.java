/*
 * Writes and reads one raw byte per value; the static helpers do the work and the instance methods
 * box and unbox around them.
 */
package com.elrorio.util.serial;

import com.elrorio.util.IoUtils;
import com.elrorio.util.io.StreamCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Instances of this class are thread-safe and stateless.
 */
public class ByteCodec implements StreamCodec<Byte> {

    public static void writeByte(byte b, OutputStream out) throws IOException {
        // OutputStream.write(int) keeps only the low 8 bits, so the sign extension of a negative
        // byte does no harm.
        out.write(b);
    }

    public static byte readByte(InputStream in) throws IOException {
        // Narrows the unsigned value back to a signed byte, so 255 becomes -1.
        return (byte)IoUtils.readUnsignedByte(in);
    }

    public ByteCodec() {}

    @Override
    public void write(Byte b, OutputStream out) throws IOException {
        writeByte(b, out);
    }

    @Override
    public Byte read(InputStream in) throws IOException {
        return readByte(in);
    }
}
