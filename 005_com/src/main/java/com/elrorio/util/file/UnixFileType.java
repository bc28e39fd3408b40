package com.elrorio.util.file;

/**
 * The type of a file as held in the type bits (S_IFMT) of a Unix file mode, with its letter in an
 * "ls -l" listing.
 */
public enum UnixFileType {
    DIRECTORY(0040000, 'd'),
    REGULAR(0100000, '-'),
    SYMBOLIC_LINK(0120000, 'l');

    /**
     * S_IFMT: the four type bits above the twelve permission bits.
     */
    private static final int TYPE_MASK = 0170000;

    public final int bits;
    public final char lsCode;

    UnixFileType(int bits, char lsCode) {
        this.bits = bits;
        this.lsCode = lsCode;
    }

    /** The type in a file mode; types other than directory and link are taken as regular files. */
    public static UnixFileType parse(int mode) {
        // E.g. 0100644 masks to 0100000, a regular file.
        int bits = mode & TYPE_MASK;
        for (UnixFileType type : values()) {
            if (type.bits == bits) {
                return type;
            }
        }
        return REGULAR;
    }

    /** The mode with its type bits set to this type. */
    public int format(int mode) {
        // Clears any previous type first; e.g. DIRECTORY.format(0100755) gives 0040755.
        return (mode & ~TYPE_MASK) | bits;
    }

    public static boolean isDirectory(UnixFileType type) {
        return type == DIRECTORY;
    }

    public static boolean isDirectory(char lsCode) {
        return lsCode == DIRECTORY.lsCode;
    }
}
