/*
 * Writes one SSH byte; OutputStream.write keeps only the low eight bits, so 261 goes out as 5.
 */
package com.elrorio.inet.ssh.types;

import java.io.IOException;
import java.io.OutputStream;

/** SSH byte (RFC 4251, 5). */
public final class SshByte {

    public static void writeIntTo(int value, OutputStream out) throws IOException {
        out.write(value);
    }

    private SshByte() {
    }
}
