package com.elrorio.util.serial.primitive;

import com.elrorio.util.IoUtils;
import com.elrorio.util.io.ObjectCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * This class provides an implementation of {@linkplain ObjectCodec}
 * for processing objects of type Byte as well as static methods to
 * deal with non-wrapped byte primitive types.
 *
 * @see BooleanCodec
 * @see IntegerCodec
 */
public class ByteCodec implements ObjectCodec<Byte> {

    public static void writeByte(byte value, OutputStream outputStream) throws IOException {
        outputStream.write(value);
    }

    public static byte readByte(InputStream inputStream) throws IOException {
        return (byte) IoUtils.readUnsignedByte(inputStream);
    }

    public void write(Byte b, OutputStream outputStream) throws IOException {
        writeByte(b, outputStream);
    }

    public Byte read(InputStream inputStream) throws IOException {
        return readByte(inputStream);
    }

}
