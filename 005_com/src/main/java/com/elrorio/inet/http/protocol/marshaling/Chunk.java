/*
 * Holds one chunk of a chunked body: a slice of data given by offset and length, plus the
 * extension strings written after the size. Chunk.empty builds the zero-length chunk that marks
 * the end of a body.
 */
package com.elrorio.inet.http.protocol.marshaling;

import com.elrorio.util.ArgChecks;

public class Chunk {

    public final byte[] data;
    public final int offset;
    public final int length;
    public final String[] extensions;

    public static Chunk empty(String... extensions) {
        return new Chunk(new byte[0], 0, 0, extensions);
    }

    /**
     * Only data and extensions are null-checked; offset and length are not compared with
     * data.length, so callers must keep offset + length inside the array.
     */
    public Chunk(byte[] data, int offset, int length, String... extensions) {
        ArgChecks.notNull(data);
        this.data = data;
        this.offset = offset;
        this.length = length;
        ArgChecks.notNull(extensions);
        this.extensions = extensions;
    }

}
