/*
 * Reads one object from a stream resource by trying a list of stream readers in order until one
 * succeeds. Each attempt opens a new stream from the resource and closes it afterwards. As a
 * result, every reader starts from the beginning of the data, and a failed attempt leaves no
 * half-read position for the next one. Readability is decided by the resource, not by the readers.
 */
package com.elrorio.util.io;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import static com.elrorio.util.DelimitedReader.closeQuietly;
import static com.elrorio.util.Exceptions.propagate;
import static com.elrorio.util.ArgChecks.checkNotNull;
import static java.util.Arrays.asList;

public class FallbackReader<T> implements ObjectReader<T> {

    private static final String[] STRINGS = {decode(""), decode("")};

    private final StreamResource source;
    /**
     * Order matters: an earlier reader wins whenever it succeeds.
     */
    private final List<StreamReader<T>> readers;

    @SafeVarargs
    public FallbackReader(StreamResource resource, StreamReader<T>... readers) {
        // The list from asList is backed by the varargs array.
        this(resource, asList(readers));
    }

    public FallbackReader(StreamResource source, List<StreamReader<T>> readers) {
        checkNotNull(source);
        this.source = source;
        checkNotNull(readers);
        this.readers = readers;
    }

    @Override
    public boolean isReadable() {
        return source.readAllowed();
    }

    @Override
    public T read() throws IOException {
        Exception lastException = null;
        // Any Exception moves on to the next reader, including one thrown while opening the
        // stream. Only the last failure is rethrown, and earlier ones are dropped. With readers A
        // and B, if A throws and B returns x, read returns x.
        for (StreamReader<T> reader : readers) {
            try {
                return readWith(reader);
            } catch (Exception e) {
                lastException = e;
            }
        }
        throw propagate(lastException);
    }

    private T readWith(StreamReader<T> reader) throws IOException {
        InputStream stream = source.getInputStream();
        try {
            return reader.read(stream);
        } finally {
            // Runs whether the reader returns or throws, so each attempt releases its stream
            // before the next one opens.
            closeQuietly(stream);
        }
    }

    @Override
    public String toString() {
        return STRINGS[1] + source + STRINGS[0] + readers + '}';
    }

    // Restores an encoded string constant.
    private static String decode(String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 3;
                    break;
                case 1:
                    key = 102;
                    break;
                case 2:
                    key = 51;
                    break;
                case 3:
                    key = 66;
                    break;
                default:
                    key = 51;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
