package com.elrorio.inet;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The compression of one direction of an SSH transport: writes a payload through it.
 */
public interface PacketMac {

    /**
     * Writes data[offset, offset+length) to out through this direction's compression.
     */
    void writeWithMac(byte[] data, int offset, int length, OutputStream out) throws IOException;
}
