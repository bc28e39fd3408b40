/*
 * Keeps data in a byte array in memory. Reads use the current array. A write collects bytes in a
 * ByteArrayOutputStream and replaces the array only when that stream is closed.
 */
package com.elrorio.util.serialization;

import com.elrorio.util.Assert;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MemorySource implements DataSource {

    /**
     * The given array is kept by reference and is shared with getBuffer until the next closed
     * write replaces it.
     */
    public MemorySource(byte[] buffer) {
        Assert.notNull(buffer);
        this.buffer = buffer;
    }

    public MemorySource() {
        this(new byte[0]);
    }

    /**
     * Always true, even for an empty buffer.
     */
    public boolean isAvailable() {
        return true;
    }

    public InputStream getInputStream() throws IOException {
        return new ByteArrayInputStream(buffer);
    }

    public OutputStream getOutputStream() throws IOException {
        return new ByteArrayOutputStream() {
            // Until close runs, readers still see the old buffer. An unclosed stream never
            // replaces it.
            public void close() throws IOException {
                super.close();
                buffer = toByteArray();
            }
        };
    }

    public byte[] getBuffer() {
        return buffer;
    }

    private byte[] buffer;

}
