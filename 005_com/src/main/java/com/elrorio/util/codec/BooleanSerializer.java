/*
 * Stores a boolean as one byte, 1 for true and 0 for false; the Codec methods hand off to the
 * static helpers, which other code can also call directly.
 */
package com.elrorio.util.codec;

import com.elrorio.util.IoUtils;
import com.elrorio.util.io.Codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BooleanSerializer implements Codec<Boolean> {

    @Override
    public void write(Boolean data, OutputStream out) throws IOException {
        // Auto-unboxing here means a null data throws NullPointerException.
        writeBoolean(data, out);
    }

    @Override
    public Boolean read(InputStream in) throws IOException {
        return readBoolean(in) ? Boolean.TRUE : Boolean.FALSE;
    }

    public static void writeBoolean(boolean v, OutputStream out) throws IOException {
        out.write((v ? 1 : 0));
    }

    public static boolean readBoolean(InputStream in) throws IOException {
        // Only the lowest bit is tested, so 0x03 reads as true and 0x02 as false.
        return (IoUtils.readUnsignedByte(in) & 1) != 0;
    }
}
