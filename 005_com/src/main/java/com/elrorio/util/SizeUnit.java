package com.elrorio.util;

/**
 * Units of data size (powers of 1024) for showing a byte count.
 */
public enum SizeUnit {

    BYTES(1L, "B"),
    KILOBYTES(1L << 10, "KB"),
    MEGABYTES(1L << 20, "MB"),
    GIGABYTES(1L << 30, "GB"),
    TERABYTES(1L << 40, "TB");

    public final long factor;
    public final String unit;

    SizeUnit(long factor, String unit) {
        this.factor = factor;
        this.unit = unit;
    }

    /** The largest unit not larger than {@code size} (bytes for sizes below one kilobyte). */
    public static SizeUnit valueOf(double size) {
        SizeUnit[] units = values();
        // Walks down from the largest unit and stops before index 0. Sizes under 1024, zero and
        // NaN therefore fall through to BYTES.
        for (int i = units.length - 1; i > 0; i--) {
            // Negative sizes are judged by their magnitude; e.g. 1536 or -1536 gives KILOBYTES.
            if (Math.abs(size) >= units[i].factor) {
                return units[i];
            }
        }
        return BYTES;
    }
}
