/*
 * Writes a value to a StreamResource by handing it, together with a freshly obtained output
 * stream, to a Serializer2, and closes that stream afterwards even if serialization fails;
 * isWritable just reports whether the resource allows writing.
 */
package com.elrorio.util.io;

import com.elrorio.util.IoUtils;
import com.elrorio.util.ArgChecks;

import java.io.IOException;
import java.io.OutputStream;

public class SerializingWriter<T> implements Writable<T> {

    private final StreamResource resource;
    private final Serializer2<T> writer;

    public SerializingWriter(StreamResource resource, Serializer2<T> writer) {
        ArgChecks.checkNotNull(resource);
        this.resource = resource;
        ArgChecks.checkNotNull(writer);
        this.writer = writer;
    }

    @Override
    public boolean isWritable() {
        return resource.writeAllowed();
    }

    @Override
    public void write(T value) throws IOException {
        OutputStream output = resource.getOutputStream();
        try {
            writer.write(value, output);
        } finally {
            IoUtils.closeQuietly(output);
        }
    }
}
