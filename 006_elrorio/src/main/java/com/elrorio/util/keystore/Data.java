/*
 * Frames byte fields with a length prefix: each value is written as a Uint32 length followed by
 * the raw bytes, and read back the same way. String variants convert through StringTools using the
 * named encoding, so reader and writer must pass the same encoding.
 */
package com.elrorio.util.keystore;

import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class Data {
    public static byte[] readValue(InputStream stream) throws IOException {
        // The prefix is read as a long and cast to int, and the array is sized from it before any
        // payload bytes are read.
        byte[] value = new byte[readLength(stream)];

        IOTools.read(value, stream);
        return value;
    }

    public static String readValue(InputStream stream, String encoding) throws IOException {
        return StringTools.decode(readValue(stream), encoding);
    }

    public static void writeValue(byte[] value, OutputStream stream) throws IOException {
        writeValue(value, 0, value.length, stream);
    }

    /**
     * The prefix records length rather than value.length, so only the slice from off to off+length
     * is framed and written.
     */
    public static void writeValue(byte[] value, int off, int length, OutputStream stream) throws IOException {
        writeLength(length, stream);
        stream.write(value, off, length);
    }

    public static void writeValue(String value, String encoding, OutputStream stream) throws IOException {
        writeValue(StringTools.encode(value, encoding), stream);
    }

    private static int readLength(InputStream stream) throws IOException {
        return (int) Uint32.readValue(stream);
    }

    private static void writeLength(long length, OutputStream stream) throws IOException {
        Uint32.writeValue(length, stream);
    }
}
