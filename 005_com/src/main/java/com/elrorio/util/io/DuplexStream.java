/*
 * Joins a read side and a write side behind one ResourceCodec and keeps no state of its own beyond
 * the two delegates. Readiness checks and writes go to the SourceWriter, while hasNext2 and next
 * go to the FallbackReadStream. The source-and-codec constructor builds both sides over the same
 * StreamSource, so reads and writes use that one source's streams.
 */
package com.elrorio.util.io;

import com.elrorio.util.ArgChecks;

import java.io.IOException;

/**
 * Represents a duplex connection for reading/writing from a source.
 * 
 * @param <T> type of the values read and written
 * @see ResourceCodec
 */
public class DuplexStream<T> implements ResourceCodec<T> {

    private final FallbackReadStream<T> reader;
    private final SourceWriter<T> writer;

    public static <T> DuplexStream<T> create(StreamSource source, StreamCodec<T> codec) {
        return new DuplexStream<T>(source, codec);
    }
    
    public DuplexStream(FallbackReadStream<T> reader, SourceWriter<T> writer) {
        
        // Both delegates are checked before they are assigned, so every delegating method below
        // can call them without its own null test.
        ArgChecks.checkNotNull(reader);
        this.reader = reader;
        
        ArgChecks.checkNotNull(writer);
        this.writer = writer;
    }

    public DuplexStream(StreamSource source, StreamCodec<T> codec) {
        this(new FallbackReadStream<T>(source, codec), new SourceWriter<T>(source, codec));
    }

    @Override
    public boolean isReady() {
        // Readiness here reflects only the writer; the reader side is queried separately through
        // hasNext2.
        return writer.isReady();
    }

    @Override
    public boolean hasNext2() {
        return reader.hasNext2();
    }

    @Override
    public void write(T value) throws IOException {
        writer.write(value);
    }

    @Override
    public T next() throws IOException {
        return reader.next();
    }
}
