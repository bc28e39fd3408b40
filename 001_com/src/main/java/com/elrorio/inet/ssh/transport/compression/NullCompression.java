/*
 * Acts as a pass-through compression algorithm. The whole-array update hands back the caller's
 * array, while the ranged update copies the slice and, when flow control is enabled, bumps the
 * shared Compression counter.
 */
package com.elrorio.inet.ssh.transport.compression;

import com.elrorio.util.FlowControl;

public final class NullCompression extends Compression {
    public static final String ALGORITHM = "".intern();

    public NullCompression() {
        super(ALGORITHM);
    }

    @Override
    public byte[] update(byte[] data) {
        return data;
    }

    @Override
    public byte[] update(byte[] data, int ix, int length) {
        int counter = Compression.counter;
        byte[] ret = new byte[length];
        // Throws if ix + length runs past data, and the result is a fresh array, unlike the
        // one-argument update.
        System.arraycopy(data, ix, ret, 0, ret.length);
        if (FlowControl.enabled) {
            counter++;
            Compression.counter = counter;
        }
        return ret;
    }
}
