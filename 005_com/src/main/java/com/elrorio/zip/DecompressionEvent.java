/*
 * An immutable progress event carrying a byte count and whether it reports compression or
 * decompression, with the object that raised it as its source.
 */
package com.elrorio.zip;

import java.util.EventObject;

/** Decompression progress: the number of bytes just written out. */
public class DecompressionEvent extends EventObject {

    private final long decompressedBytes;
    private final ProgressEventMode mode;

    public DecompressionEvent(Object source, long decompressedBytes, ProgressEventMode mode) {
        super(source);
        this.decompressedBytes = decompressedBytes;
        this.mode = mode;
    }

    public long getDecompressedBytes() {
        return decompressedBytes;
    }

    public ProgressEventMode getMode() {
        return mode;
    }
}
