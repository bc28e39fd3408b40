/*
 * Joins a FallbackReader and a StreamWriter into one ObjectCodec. Each read, write and permission
 * check goes straight to the matching half, and the channel keeps no state of its own.
 */
package com.elrorio.util.io;

import com.elrorio.util.ArgChecks;

import java.io.IOException;

/**
 * Object channel that reads through a {@link FallbackReader} and writes through a {@link StreamWriter}.
 */
public class DuplexChannel<T> implements ObjectCodec<T> {
    private final FallbackReader<T> reader;
    private final StreamWriter<T> writer;

    /**
     * Shortcut for the DataSource constructor.
     */
    public static <T> DuplexChannel<T> create(DataSource stream, StreamCodec<T> serializer){
        return new DuplexChannel<>(stream, serializer);
    }

    public DuplexChannel(FallbackReader<T> reader, StreamWriter<T> writer) {
        ArgChecks.checkNotNull(reader);
        this.reader = reader;
        ArgChecks.checkNotNull(writer);
        this.writer = writer;
    }

    public DuplexChannel(DataSource stream, StreamCodec<T> serializer) {
        // Both halves are built over the same DataSource and StreamCodec, so reads and writes
        // share one underlying stream.
        this(new FallbackReader<>(stream, serializer), new StreamWriter<>(stream, serializer));
    }

    @Override
    public boolean writeAllowed() {
        return writer.writeAllowed();
    }

    @Override
    public boolean readAllowed() {
        return reader.readAllowed();
    }

    @Override
    public void write(T obj) throws IOException {
        writer.write(obj);
    }

    @Override
    public T read() throws IOException {
        return reader.read();
    }
}
