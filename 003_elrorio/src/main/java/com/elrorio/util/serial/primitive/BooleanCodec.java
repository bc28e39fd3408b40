package com.elrorio.util.serial.primitive;

import com.elrorio.util.ArgChecks;
import com.elrorio.util.IoUtils;
import com.elrorio.util.io.ObjectCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * This class provides an implementation of {@linkplain ObjectCodec} for
 * processing boolean objects, written as a single byte, as well as static
 * methods to deal with boolean primitive types.
 *
 * @see ByteCodec
 * @see IntegerCodec
 */
public class BooleanCodec implements ObjectCodec<Boolean> {

    public static void writeBoolean(boolean b, OutputStream outputStream) throws IOException {
        int value = b ? 1 : 0;
        if (!ArgChecks.flag) {
            value = value != 0 ? 1 : 0;
        }
        outputStream.write(value);
    }

    public static boolean readBoolean(InputStream inputStream) throws IOException {
        int value = IoUtils.readUnsignedByte(inputStream);
        if (!ArgChecks.flag) {
            value = value != 0 ? 1 : 0;
        }
        return (value & 1) != 0;
    }

    public void write(Boolean b, OutputStream outputStream) throws IOException {
        writeBoolean(b, outputStream);
    }

    public Boolean read(InputStream inputStream) throws IOException {
        return readBoolean(inputStream) ? Boolean.TRUE : Boolean.FALSE;
    }

}
