/*
 * Reads and writes eight-byte big-endian values as two SshUint32 halves, high half first.
 */
package com.elrorio.inet.ssh.types;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** SSH uint64 (RFC 4251, 5): eight bytes, most significant first. */
public final class SshUint64 {

    public static long readLongFrom(InputStream in) throws IOException {
        // Both halves come back unsigned, so the OR joins them without sign bits spilling over;
        // Java evaluates the left read first, which keeps the high half first.
        return (SshUint32.readLongFrom(in) << 32) | SshUint32.readLongFrom(in);
    }

    public static void writeLongTo(long value, OutputStream out) throws IOException {
        SshUint32.writeIntTo((int) (value >>> 32), out);
        SshUint32.writeIntTo((int) value, out);
    }

    private SshUint64() {
    }
}
