/*
 * Writes a value to a StreamSource through a ValueWriter. Each write opens a new output stream
 * from the source, and try-with-resources closes it afterward, even if writing fails. isReady only
 * reports whether the source allows writing.
 */
package com.elrorio.util.io;

import com.elrorio.util.ArgChecks;

import java.io.IOException;
import java.io.OutputStream;

public class SourceWriter<T> implements Sink<T> {

    private final StreamSource source;
    private final ValueWriter<T> writer;

    public SourceWriter(StreamSource source, ValueWriter<T> writer) {
        ArgChecks.checkNotNull(source);
        this.source = source;

        ArgChecks.checkNotNull(writer);
        this.writer = writer;
    }

    @Override
    public boolean isReady() {
        return source.writeAllowed();
    }

    @Override
    public void write(T value) throws IOException {
        try (OutputStream stream = source.getOutputStream()) {
            writer.write(value, stream);
        }
    }

}
