package com.elrorio.zip;

/** Whether a progress event reports compression or decompression. */
public enum ProgressEventMode {
    /**
     * Constant names are mixed case; valueOf needs them spelled exactly so.
     */
    Compression,
    Decompression
}
