package com.elrorio.util;

/**
 * The Unix mode of a file: its type bits and the read, write and execute permissions of owner, group and others.
 */
public final class UnixFilePermissions {

    private final int type;
    private final boolean[] bits;

    public UnixFilePermissions(int type, boolean ownerRead, boolean ownerWrite, boolean ownerExecute,
                               boolean groupRead, boolean groupWrite, boolean groupExecute,
                               boolean othersRead, boolean othersWrite, boolean othersExecute) {
        this.type = type;
        this.bits = new boolean[] {ownerRead, ownerWrite, ownerExecute, groupRead, groupWrite, groupExecute,
                                   othersRead, othersWrite, othersExecute};
    }

    /** The mode as a number (type bits | rwxrwxrwx). */
    public int toInteger() {
        // type is ORed in unchanged, so it must not use the nine low bits.
        int mode = type;
        for (int i = 0; i < bits.length; i++)
            if (bits[i])
                mode |= 0400 >> i;
        return mode;
    }
}
