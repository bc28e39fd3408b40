/*
 * Builds a StreamCodec from separate halves: read hands the caller's stream to the StreamReader
 * and write hands it to the ObjectWriter. Either half may be null, and then only that direction
 * fails.
 */
package com.elrorio.util.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CompositeSerializer<T> implements StreamCodec<T> {

    private final StreamReader<T> reader;
    private final ObjectWriter<T> writer;

    public CompositeSerializer(StreamReader<T> reader, ObjectWriter<T> writer) {
        this.reader = reader;
        this.writer = writer;
    }

    @Override
    public void write(T value, OutputStream output) throws IOException {
        // A missing writer surfaces as an IOException, the type callers of write already handle,
        // rather than as a NullPointerException.
        if (writer == null) throw new IOException(message1);
        writer.write(value, output);
    }

    @Override
    public T read(InputStream input) throws IOException {
        if (reader == null) throw new IOException(message1);
        return reader.read(input);
    }

    @Override
    public String toString() {
        // Shows both halves through their own toString, with a closing brace after the writer.
        return message + reader + message2 + writer + '}';
    }

    private static final String message = decode("");
    private static final String message1 = decode("");
    private static final String message2 = decode("");

    // Decodes an obfuscated string constant.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // Each character is XORed with one of five keys chosen by its index modulo 5, so index
            // 7 uses the case 2 key. The result is interned.
            switch (i % 5) {
                case 0:
                    key = 31;
                    break;
                case 1:
                    key = 40;
                    break;
                case 2:
                    key = 8;
                    break;
                case 3:
                    key = 68;
                    break;
                default:
                    key = 119;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
