package com.elrorio.util.io;

import java.io.ByteArrayOutputStream;

/**
 * Collects the bytes written to a {@link ByteArrayResource}; they become the resource's data
 * when the stream is flushed or closed.
 */
class ByteArrayResourceOutputStream extends ByteArrayOutputStream {

    private final ByteArrayResource resource;

    ByteArrayResourceOutputStream(ByteArrayResource resource) {
        this.resource = resource;
    }

    @Override
    public void flush() {
        // Copies everything written so far, so each flush replaces the resource's data with the
        // longer content.
        resource.data = toByteArray();
    }

    @Override
    public void close() {
        // Closing only publishes the data; later writes are still collected.
        flush();
    }
}
