/*
 * Wraps a fixed pair of streams, either of which may be null, and reports read or write access by
 * whether that stream was given. The getters hand back the same stream object on every call and
 * throw an IOException when that side is absent, so callers check readAllowed or writeAllowed
 * first. Error messages and toString labels come from a static string table decoded when the class
 * loads.
 */
package com.elrorio.util.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Provides input/output streams.
 * 
 * @see StreamSource
 */
public class PlainStreamSource implements StreamSource {

    private final InputStream input;
    private final OutputStream output;
    private static final String[] strings = decodeStrings();
    
    /**
     * The caller's streams are kept as they are, not wrapped, so anything done to them elsewhere
     * is seen through this source.
     */
    public PlainStreamSource(InputStream input, OutputStream output) {
        this.input = input;
        this.output = output;
    }

    @Override
    public boolean writeAllowed() {
        // Permission depends only on presence: a stream that was given and later closed still
        // counts as allowed.
        return output != null;
    }

    @Override
    public boolean readAllowed() {
        return input != null;
    }

    @Override
    public InputStream getInputStream() throws IOException {
        // This returns the constructor's stream itself, not a new one, so position and closed
        // state carry over between calls.
        if (input != null) return input;
        throw new IOException(strings[2]);
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        if (output != null) return output;
        throw new IOException(strings[3]);
    }

    public String toString() {
        return new StringBuilder().append(strings[1])
                                  .append(input)
                                  .append(strings[0])
                                  .append(output)
                                  .append('}')
                                  .toString();
    }

    // Decodes the class's string table; the second block uses another key.
    private static String[] decodeStrings() {
        String[] strings = new String[4];
        int i = 0;
        String s = "";
        int length = s.length();
        int k = 6, j = -1;
        int key = 88;
        boolean lastBlock = false;
        char c;
        // Each pass XORs the segment starting at j, char by char, with key combined with a
        // constant chosen by index modulo 7; for example, index 8 uses 8 % 7 = 1, so key ^ 11. The
        // char right after the segment sets the next segment's length.
        for (;;) {
            ++j;
            char[] chars = s.substring(j, Math.min(j + k, s.length())).toCharArray();
            int m = 0;
            while (chars.length > m) {
                c = chars[m];
                switch (m % 7) {
                    case 0: c ^= key ^ 36; break;
                    case 1: c ^= key ^ 11; break;
                    case 2: c ^= key ^ 102; break;
                    case 3: c ^= key ^ 113; break;
                    case 4: c ^= key ^ 108; break;
                    case 5: c ^= key ^ 83; break;
                    default: c ^= key ^ 9; break;
                }
                chars[m] = c;
                m++;
            }
            strings[i++] = new String(chars).intern();
            if ((j += k) < length) {
                k = s.charAt(j);
            } else if (!lastBlock) {
                s = "";
                length = s.length();
                k = 22;
                j = -1;
                key = 56;
                lastBlock = true;
            } else {
                return strings;
            }
        }
    }
}
