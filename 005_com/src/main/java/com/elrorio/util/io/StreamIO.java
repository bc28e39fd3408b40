/*
 * Static helpers that read or write a value through a StreamSource, trying a list of readers or
 * writers in order until one succeeds. Each attempt opens a new stream from the source. read and
 * write pass that stream to IoUtils.closeQuietly whether they succeed or fail. The messages used
 * when every attempt fails are decoded once, at class load, into MESSAGES.
 */
package com.elrorio.util.io;

import com.elrorio.util.IoUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamIO {

    private static final String[] MESSAGES;

    // decodes the error messages; each segment after the first is prefixed by its length
    static {
        String[] strings = new String[2];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char segmentLength = '\u0018';
        int offset = -1;
        // offset starts at -1 so the first increment lands on 0. The first segment is 24 chars
        // long, and each later length is read from the char after the previous segment, which the
        // next increment skips. strings has only two slots.
        while (true) {
            offset++;
            char[] chars = packed.substring(offset, Math.min(offset + segmentLength, packed.length())).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 84;
                        break;
                    case 1:
                        mask = 24;
                        break;
                    case 2:
                        mask = 41;
                        break;
                    case 3:
                        mask = 118;
                        break;
                    case 4:
                        mask = 24;
                        break;
                    case 5:
                        mask = 61;
                        break;
                    default:
                        mask = 122;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (25 ^ mask));
            }
            strings[count++] = new String(chars).intern();
            if ((offset += segmentLength) < packedLength) {
                segmentLength = packed.charAt(offset);
                continue;
            }
            break;
        }
        MESSAGES = strings;
    }

    @SafeVarargs
    public static <T> T readFrom(StreamSource source, StreamReader<T>... readers) throws IOException {
        // Any Throwable moves on to the next reader, including a failure to open the stream. With
        // no readers, or when all of them fail, the IOException below is thrown and the individual
        // causes are lost.
        for(StreamReader<T> reader : readers) {
            try {
                return read(source.getInputStream(), reader);
            } catch (Throwable t) {/*  try the next reader  */ }
        }
        throw new IOException(MESSAGES[0]);
    }

    @SafeVarargs
    public static <T> void writeTo(T obj, StreamSource source, ValueWriter<T>... writers) throws IOException {
        // Follows the same order and fallback rules as readFrom; the return stops at the first
        // writer that finishes.
        for(ValueWriter<T> writer : writers) {
            try {
                write(obj, source.getOutputStream(), writer);
                return;
            } catch (Throwable t) {/*  try the next writer  */ }
        }
        throw new IOException(MESSAGES[1]);
    }

    public static <T> T read(InputStream stream, StreamReader<T> reader) throws Exception {
        try {
            return reader.read(stream);
        } finally {
            IoUtils.closeQuietly(stream);
        }
    }

    public static <T> void write(T value, OutputStream stream, ValueWriter<T> writer) throws IOException {
        try {
            writer.write(value, stream);
        } finally {
            IoUtils.closeQuietly(stream);
        }
    }

    private StreamIO() {}

}
