/*
 * Encodes a boolean as one byte, 1 for true and 0 for false, and decodes any nonzero byte as true.
 * The instance methods only delegate to the two static helpers.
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
public class BooleanCodec implements StreamCodec<Boolean> {

    public static void writeBoolean(boolean value, OutputStream out) throws IOException {
        int b = (value ? true : false) ? 1 : 0;
        out.write(b);
    }

    public static boolean readBoolean(InputStream in) throws IOException {
        return IoUtils.readUnsignedByte(in) != 0;
    }

    public BooleanCodec() {}

    @Override
    public void write(Boolean b, OutputStream out) throws IOException {
        // A null Boolean fails on unboxing with a NullPointerException before any byte is written.
        writeBoolean(b, out);
    }

    @Override
    public Boolean read(InputStream in) throws IOException {
        return readBoolean(in);
    }
}
