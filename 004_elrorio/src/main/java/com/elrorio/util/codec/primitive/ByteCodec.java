/*
 * Writes and reads a single raw byte with no length prefix, both through static helpers and as a
 * Codec<Byte>.
 */
package com.elrorio.util.codec.primitive;

import com.elrorio.util.IoUtils;
import com.elrorio.util.io.Codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ByteCodec implements Codec<Byte> {

    public static void writeByte(byte data, OutputStream out) throws IOException {
        out.write(data);
    }

    public static byte readByte(InputStream in) throws IOException {
        // The cast keeps only the low eight bits of the value returned by
        // IoUtils.readUnsignedByte.
        return (byte)IoUtils.readUnsignedByte(in);
    }

    @Override
    public void write(Byte data, OutputStream out) throws IOException {
        // Auto-unboxing throws NullPointerException if data is null.
        writeByte(data, out);
    }

    @Override
    public Byte read(InputStream in) throws IOException {
        return readByte(in);
    }
}
