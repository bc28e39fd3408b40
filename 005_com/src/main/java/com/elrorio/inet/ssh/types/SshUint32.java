/*
 * Reads and writes four-byte big-endian integers, returning them as int or, masked to unsigned, as
 * long; the writers go through store, which can also fill a caller's buffer.
 */
package com.elrorio.inet.ssh.types;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** SSH uint32 (RFC 4251, 5): four bytes, most significant first. */
public final class SshUint32 {

    public static long readLongFrom(InputStream in) throws IOException {
        // The mask undoes sign extension, so FF FF FF FF gives 4294967295 instead of -1.
        return readIntFrom(in) & 0xFFFFFFFFL;
    }

    public static int readIntFrom(InputStream in) throws IOException {
        int value = 0;
        for (int i = 0; i < 4; i++) {
            int b = in.read();
            if (b < 0) {
                throw new EOFException();
            }
            // Each new byte shifts the earlier ones up eight bits: 00 00 01 02 gives 258.
            value = (value << 8) | b;
        }
        return value;
    }

    public static void writeIntTo(int value, OutputStream out) throws IOException {
        byte[] bytes = new byte[4];
        store(value, bytes, 0);
        out.write(bytes);
    }

    public static void writeLongTo(long value, OutputStream out) throws IOException {
        // Only the low 32 bits are kept: 4294967297 is written as 1.
        writeIntTo((int) value, out);
    }

    /** Writes the value into the buffer at the offset. */
    public static void store(int value, byte[] buffer, int offset) {
        // offset + 3 must lie inside the buffer.
        buffer[offset] = (byte) (value >>> 24);
        buffer[offset + 1] = (byte) (value >>> 16);
        buffer[offset + 2] = (byte) (value >>> 8);
        buffer[offset + 3] = (byte) value;
    }

    private SshUint32() {
    }
}
