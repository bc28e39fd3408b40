package com.elrorio.zip;

import java.util.EventObject;

/**
 * Used by <code>Archive</code> implementations to describe details related to a file compression operation.
 * <p>
 *
 * @see Archive
 * @see Archive#compress
 * @see Archive#compress
 * @see ArchiveListener
 *
 */

public class CompressionEvent extends EventObject {

    /**
     * Creates a new <code>CompressionEvent</code> instance.
     */
    public CompressionEvent(final Object source, final double compressedBytes, final double totalBytes,
                            final ProgressEventMode mode) {
        super(source);
        this.compressedBytes = compressedBytes;
        this.totalBytes = totalBytes;
        this.mode = mode;
    }

    public ProgressEventMode getMode() {
        return mode;
    }

    public double getCompressedBytes() {
        return compressedBytes;
    }

    public double getTotalBytes() {
        return totalBytes;
    }

    public double getPercentage() {
        if (this.totalBytes > 0D) {
            double double_1 = getCompressedBytes() / getTotalBytes();
            double_1 *= 100D;
            return double_1;
        }
        return -1;
    }

    private ProgressEventMode mode;

    private double compressedBytes = 0;

    private double totalBytes = 0;
}
