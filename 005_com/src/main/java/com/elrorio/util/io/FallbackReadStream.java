/*
 * Reads one value per call from a StreamSource by trying a list of StreamReaders in order until
 * one of them returns. Each attempt asks the source for its input stream and closes it afterwards,
 * whether the read returned or threw. If every reader throws, the most recent failure is converted
 * to an IOException and thrown. toString labels its output with entries from a static string table
 * built when the class loads.
 */
package com.elrorio.util.io;

import com.elrorio.util.ArgChecks;
import com.elrorio.util.ThrowableUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

/**
 * Assumes responsibility for handling the reading data from an {@link InputStream}, providing support for a chain of fall back readers.
 * 
 * @param <T> type of the values read
 * @see StreamSource
 */
public class FallbackReadStream<T> implements Source<T> {

    private final StreamSource source;
    /**
     * Order is priority: a later reader is tried only after every earlier one has thrown.
     */
    private final List<StreamReader<T>> readers;
    private static final String[] strings = decodeStrings();
    
    public FallbackReadStream(StreamSource source, List<StreamReader<T>> readers) {
        
        ArgChecks.checkNotNull(source);
        this.source = source;
        
        ArgChecks.checkNotNull(readers);
        this.readers = readers;
    }
    
    @SafeVarargs
    public FallbackReadStream(StreamSource source, StreamReader<T>... readers) {
        // Arrays.asList wraps the varargs array without copying it, so the resulting list is
        // fixed-size.
        this(source, Arrays.asList(readers));
    }
    
    @Override
    public boolean hasNext2() {
        // Availability is judged only by whether the source permits reading, not by whether any
        // data remains.
        return source.readAllowed();
    }

    @Override
    public T next() throws IOException {
        // This holds the latest failure only; for example, with readers A and B both throwing, B's
        // exception is the one converted at the end.
        Exception error = null;
        for (StreamReader<T> reader : readers) {
            try {
                return readFrom(reader);
            } catch (Exception e) {
                // remember the failure and try the next reader
                error = e;
            }
        }
        throw ThrowableUtils.toIOException(error);
    }

    private T readFrom(StreamReader<T> reader) throws IOException {
        // Try-with-resources closes the stream at the end of each attempt, including attempts that
        // fail.
        try (InputStream in = source.getInputStream()) {
            return reader.read(in);
        }
    }

    public String toString() {
        return new StringBuilder().append(strings[0])
                                  .append(source)
                                  .append(strings[1])
                                  .append(readers)
                                  .append('}')
                                  .toString();
    }

    // Decodes the class's string table.
    private static String[] decodeStrings() {
        String[] strings = new String[2];
        int i = 0;
        String s = "";
        int length = s.length();
        int k = 30, j = -1;
        int key = 104;
        char c;
        // Each pass takes the segment of s starting at j and XORs every char with key combined
        // with one of seven constants chosen by the char's index modulo 7. For example, index 8
        // gives 8 % 7 = 1 and is XORed with key ^ 31. The char right after a segment gives the
        // length of the next one.
        for (;;) {
            ++j;
            char[] chars = s.substring(j, Math.min(j + k, s.length())).toCharArray();
            int m = 0;
            while (chars.length > m) {
                c = chars[m];
                switch (m % 7) {
                    case 0: c ^= key ^ 109; break;
                    case 1: c ^= key ^ 31; break;
                    case 2: c ^= key ^ 112; break;
                    case 3: c ^= key ^ 26; break;
                    case 4: c ^= key ^ 124; break;
                    case 5: c ^= key ^ 107; break;
                    default: c ^= key ^ 29; break;
                }
                chars[m] = c;
                m++;
            }
            // Interning makes equal table entries share a single String instance.
            strings[i++] = new String(chars).intern();
            if ((j += k) < length) {
                k = s.charAt(j);
            } else {
                return strings;
            }
        }
    }
}
