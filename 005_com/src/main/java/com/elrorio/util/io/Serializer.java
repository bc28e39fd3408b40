/*
 * Builds a codec from a separate stream reader and stream writer, either of which may be null. A
 * missing half makes only that direction fail, with an IOException carrying the same message for
 * reads and writes. A read-only or write-only codec can therefore still be passed where a full
 * codec is expected.
 */
package com.elrorio.util.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Serializer<T> implements Codec<T> {

    private static final String[] STRINGS = {decode(""), decode(""), decode("")};

    private final StreamReader<T> reader;
    private final StreamWriter<T> writer;

    /**
     * Null is accepted for either argument, and the check waits until the first read or write
     * call.
     */
    public Serializer(StreamReader<T> reader, StreamWriter<T> writer) {
        this.reader = reader;
        this.writer = writer;
    }

    @Override
    public void write(T object, OutputStream sink) throws IOException {
        if (writer == null) {
            // Fails before touching the sink, so nothing is written when no writer was given.
            throw new IOException(STRINGS[0]);
        }
        writer.write(object, sink);
    }

    @Override
    public T read(InputStream source) throws IOException {
        if (reader == null) {
            throw new IOException(STRINGS[0]);
        }
        return reader.read(source);
    }

    @Override
    public String toString() {
        // A missing half appears as null in the text.
        return STRINGS[1] + reader + STRINGS[2] + writer + '}';
    }

    // Restores an encoded string constant.
    private static String decode(String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 103;
                    break;
                case 1:
                    key = 93;
                    break;
                case 2:
                    key = 4;
                    break;
                case 3:
                    key = 84;
                    break;
                default:
                    key = 84;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
