/*
 * Stores a byte as exactly one byte on the stream; the Codec methods hand off to static helpers.
 */
package com.elrorio.util.codec;

import com.elrorio.util.IoUtils;
import com.elrorio.util.io.Codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ByteSerializer implements Codec<Byte> {

    @Override
    public void write(Byte data, OutputStream out) throws IOException {
        writeByte(data, out);
    }

    @Override
    public Byte read(InputStream in) throws IOException {
        return readByte(in);
    }

    public static void writeByte(byte v, OutputStream out) throws IOException {
        // write keeps only the low eight bits, so -1 goes out as 0xFF.
        out.write(v);
    }

    public static byte readByte(InputStream in) throws IOException {
        // The cast restores the sign, so a stored 255 reads back as -1.
        return (byte) IoUtils.readUnsignedByte(in);
    }
}
