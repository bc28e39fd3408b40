/*
 * Reads a value from a StreamResource by trying deserializers in order, opening a new input stream
 * for each attempt and closing it afterwards. When no deserializer returns a value, an IOException
 * is thrown and the earlier exceptions are dropped; an empty list of deserializers throws at once.
 */
package com.elrorio.util.io;

import java.io.IOException;
import java.io.InputStream;

import static com.elrorio.util.IoUtil.closeQuietly;

public class SourceReader {

    // tries each deserializer in turn and returns the first successful result
    @SafeVarargs
    public static <T> T readFirst(StreamResource s, Deserializer<T>... ds) throws IOException {
        for (Deserializer<T> d : ds) {
            try {
                // Opening per attempt matters because a failed deserializer may have consumed part
                // of a stream; with two deserializers where the first throws, the second reads a
                // newly opened stream.
                return readFrom(s, d);
            } catch (Exception e) {
                if(ByteArrayBuffer.enabled) break;
            }
        }
        throw new IOException(strings);
    }

    private static <T> T readFrom(StreamResource s, Deserializer<T> d) throws Exception {
        InputStream inputStream = s.getInputStream();
        try {
            return d.read(inputStream);
        } finally {
            // Closing in finally releases the stream whether read returns or throws.
            closeQuietly(inputStream);
        }
    }

    private SourceReader() {}

    private static final String strings    = "";
}
