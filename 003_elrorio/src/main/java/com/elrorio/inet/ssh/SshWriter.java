/*
 * Writes SSH wire values to one stream in call order: a byte, a uint32 given as a long, a string
 * given as UTF-8 text or as raw bytes, or bytes without framing.
 */
package com.elrorio.inet.ssh;

import com.elrorio.inet.ssh.types.SshByte;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.OutputStream;

/** Writes the SSH data types (RFC 4251) of a message to a stream. */
public class SshWriter {

    private final OutputStream out;

    public SshWriter(OutputStream out) {
        this.out = out;
    }

    public void writeByte(int value) throws IOException {
        SshByte.writeIntTo(value, out);
    }

    public void writeUint32(long value) throws IOException {
        SshUint32.writeLongTo(value, out);
    }

    public void writeString(String value) throws IOException {
        SshString.writeValue(value, "UTF-8", out);
    }

    public void writeString(byte[] value) throws IOException {
        SshString.writeValue(value, out);
    }

    /**
     * Writes the bytes as they are, with no uint32 length prefix, unlike writeString(byte[]).
     */
    public void write(byte[] data) throws IOException {
        out.write(data);
    }
}
