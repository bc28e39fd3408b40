/*
 * Reads and writes the SSH boolean as one byte, throwing EOFException when the stream has already
 * ended, and writing 1 for true and 0 for false.
 */
package com.elrorio.inet.ssh.types;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** SSH boolean (RFC 4251, 5): one byte, any non-zero value is true. */
public final class SshBoolean {

    public static boolean readBooleanFrom(InputStream in) throws IOException {
        int b = in.read();
        if (b < 0) {
            throw new EOFException();
        }
        return b != 0;
    }

    public static void writeBooleanTo(boolean value, OutputStream out) throws IOException {
        out.write(value ? 1 : 0);
    }

    private SshBoolean() {
    }
}
