package com.elrorio.inet.ssh.util.keyreader.putty;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** Collects big-endian values; {@link #toByteArray()} hands out what was written since the last call. */
public class ByteArrayDataWriter {

    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private final DataOutputStream out = new DataOutputStream(bytes);

    public void writeInt(int value) throws IOException {
        // Writes four bytes, big-endian, so 1 becomes 00 00 00 01.
        out.writeInt(value);
    }

    public byte[] toByteArray() {
        // The buffer is reset, so a second call with no writes in between returns an empty array.
        byte[] result = bytes.toByteArray();
        bytes.reset();
        return result;
    }
}
