/*
 * Joins one codec to one resource in both directions. Reads go through a FallbackReader whose only
 * reader is the codec, and writes go through a SerializingWriter. Each Loadable method delegates
 * to the matching half.
 */
package com.elrorio.util.io;

import java.io.IOException;

public class CompositeCodec<T> implements Loadable<T> {

    private final FallbackReader<T> reader;
    private final SerializingWriter<T> writer;

    public static <T> CompositeCodec<T> of(StreamResource resource, Codec<T> codec) {
        return new CompositeCodec<T>(resource, codec);
    }

    public CompositeCodec(StreamResource resource, Codec<T> codec) {
        // The varargs constructor wraps the single codec into a one-element reader list.
        reader = new FallbackReader<T>(resource, codec);
        writer = new SerializingWriter<T>(resource, codec);
    }

    @Override
    public boolean isWritable() {
        return writer.isWritable();
    }

    @Override
    public boolean isReadable() {
        return reader.isReadable();
    }

    @Override
    public void write(T object) throws IOException {
        writer.write(object);
    }

    @Override
    public T read() throws IOException {
        return reader.read();
    }
}
