/*
 * Writes each value by opening a new output stream from the StreamResource, handing it to the
 * StreamWriter, and closing it in a finally block, even when the write fails. isWritable simply
 * reports the resource's writeAllowed.
 */
package com.elrorio.util.io;

import com.elrorio.util.Config;
import com.elrorio.util.StreamUtils;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A convenience class for writing values to {@link OutputStream}s using custom {@link StreamWriter StreamWriter}s
 */
public class ObjectStreamWriter<T> implements Sink<T> {

    private final StreamResource resource;
    private final StreamWriter<T> serializer;


    public ObjectStreamWriter(StreamResource resource, StreamWriter<T> serializer) {
        Config.requireNonNull(resource);
        this.resource = resource;
        Config.requireNonNull(serializer);
        this.serializer = serializer;
    }

    @Override
    public boolean isWritable() {
        return resource.writeAllowed();
    }

    @Override
    public void write(T value) throws IOException {
        OutputStream out = resource.getOutputStream();
        try {
            serializer.write(value, out);
        } finally {
            // The quiet close means errors raised while closing are not reported to the caller of
            // write.
            StreamUtils.closeQuietly(out);
        }
    }
}
