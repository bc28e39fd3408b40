package com.elrorio.inet;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The "none" compression of an SSH transport: payloads pass unchanged.
 */
public class DefaultCipher implements PacketMac {

    public void writeWithMac(byte[] data, int offset, int length, OutputStream out) throws IOException {
        // Writes the bytes exactly as given, adding nothing before or after them.
        out.write(data, offset, length);
    }
}
