/*
 * Adapts a separate StreamReader and ValueWriter into one StreamCodec and passes each call
 * straight to the matching half. Either half may be null, in which case the codec works in one
 * direction only. A call in the missing direction throws an IOException whose message comes from a
 * static string table decoded when the class loads.
 */
package com.elrorio.util.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ObjectStreamCodec<T> implements StreamCodec<T> {

    private final StreamReader<T> reader;
    private final ValueWriter<T> writer;
    private static final String[] strings = decodeStrings();

    /**
     * Unlike DuplexStream, this constructor has no null checks: a missing reader or writer is
     * accepted here and only noticed when read or write is called.
     */
    public ObjectStreamCodec(StreamReader<T> reader, ValueWriter<T> writer) {
        this.reader = reader;
        this.writer = writer;
    }

    @Override
    public void write(T value, OutputStream out) throws IOException {
        // The early return after delegating means the exception below is reached only when no
        // writer was supplied.
        if (writer != null) {
            writer.write(value, out);
            return;
        }
        throw new IOException(strings[0]);
    }

    @Override
    public T read(InputStream in) throws IOException {
        if (reader != null) return reader.read(in);
        throw new IOException(strings[3]);
    }

    public String toString() {
        return new StringBuilder().append(strings[2])
                                  .append(reader)
                                  .append(strings[1])
                                  .append(writer)
                                  .append('}')
                                  .toString();
    }

    // Decodes the class's string table; the second block uses another key.
    private static String[] decodeStrings() {
        String[] strings = new String[4];
        int i = 0;
        String s = "";
        int length = s.length();
        int k = 22, j = -1;
        int key = 123;
        // The table is built from two blocks. When the first block's segments run out, s, k and
        // key are reset for the second block, and this flag makes the next exhaustion return
        // instead of starting another block.
        boolean lastBlock = false;
        char c;
        for (;;) {
            ++j;
            char[] chars = s.substring(j, Math.min(j + k, s.length())).toCharArray();
            int m = 0;
            while (chars.length > m) {
                c = chars[m];
                switch (m % 7) {
                    case 0: c ^= key ^ 60; break;
                    case 1: c ^= key ^ 15; break;
                    case 2: c ^= key ^ 113; break;
                    case 3: c ^= key ^ 101; break;
                    case 4: c ^= key ^ 97; break;
                    case 5: c ^= key ^ 125; break;
                    default: c ^= key ^ 4; break;
                }
                chars[m] = c;
                m++;
            }
            // Entries are stored in decode order, first-block segments before second-block ones,
            // which fixes the indices that write, read and toString use.
            strings[i++] = new String(chars).intern();
            if ((j += k) < length) {
                k = s.charAt(j);
            } else if (!lastBlock) {
                s = "";
                length = s.length();
                k = 23;
                j = -1;
                key = 106;
                lastBlock = true;
            } else {
                return strings;
            }
        }
    }
}
