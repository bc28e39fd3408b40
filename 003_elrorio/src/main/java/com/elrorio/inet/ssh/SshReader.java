/*
 * Reads SSH wire values from one stream in call order. A uint32 comes back as a long, leaving room
 * for values above Integer.MAX_VALUE. A string is returned either as UTF-8 text or as raw bytes.
 */
package com.elrorio.inet.ssh;

import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;

/** Reads the SSH data types (RFC 4251) of a message from a stream. */
public class SshReader {

    private final InputStream in;

    public SshReader(InputStream in) {
        this.in = in;
    }

    public long readUint32() throws IOException {
        return SshUint32.readLongFrom(in);
    }

    public String readString() throws IOException {
        return SshString.readValue(in, "UTF-8");
    }

    public byte[] readStringAsByteArray() throws IOException {
        return SshString.readValue(in);
    }
}
