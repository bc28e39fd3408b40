/*
 * Reads and writes raw byte runs with no length prefix, so the caller must already know the size.
 * readValue fills an exactly sized array through IoUtils.readFully, and a negative size fails when
 * the array is created.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling.primitive;

import com.elrorio.util.IoUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ByteArrayCodec {

    private ByteArrayCodec() {
        // static helper class
    }

    public static byte[] readValue(int sizeInBytes, InputStream input) throws IOException {
        byte[] bytes = new byte[sizeInBytes];
        IoUtils.readFully(bytes, input);
        return bytes;
    }

    public static void writeValue(byte[] bytes, int offset, int sizeInBytes, OutputStream output) throws IOException {
        output.write(bytes, offset, sizeInBytes);
    }

    public static void writeValue(byte[] bytes, OutputStream output) throws IOException {
        output.write(bytes);
    }

}
