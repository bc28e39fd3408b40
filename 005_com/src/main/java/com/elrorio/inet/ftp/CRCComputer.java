/*
 * Computes a CRC-32 over at most the first size bytes of a stream, reading through a
 * CheckedInputStream in chunks of up to 4096 bytes; the stream is left open.
 */
package com.elrorio.inet.ftp;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;

public final class CRCComputer {
    private static final int bufferSize = 4096;

    public long compute(InputStream inputStream, long size) throws IOException {
        CheckedInputStream cis = new CheckedInputStream(inputStream, new CRC32());

        byte[] buffer = new byte[bufferSize];
        // Each read asks for the smaller of what remains and the buffer: size 5000 reads 4096,
        // then 904, then a zero-length read ends the loop.
        long length = buffer.length > size ? size : buffer.length;
        int n;
        while ((n = cis.read(buffer, 0, (int) length)) != -1) {
            if (size <= 0) {
                break;
            }
            size -= n;
            length = buffer.length > size ? size : buffer.length;
        }

        return cis.getChecksum().getValue();
    }
}
