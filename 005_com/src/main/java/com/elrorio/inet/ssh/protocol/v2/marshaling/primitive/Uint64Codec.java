/*
 * Reads and writes 64-bit values through LongSerializer; Java has no unsigned long, so values
 * above Long.MAX_VALUE come back negative.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling.primitive;

import com.elrorio.util.codec.LongSerializer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Uint64Codec {

    private Uint64Codec() {
        // static helper class
    }

    public static long readValue(InputStream input) throws IOException {
        return LongSerializer.readLong(input);
    }

    public static void writeValue(long l, OutputStream output) throws IOException {
        LongSerializer.writeLong(l, output);
    }

}
