/*
 * Maps the twelve permission bits of a Unix mode to the twelve flags of PosixFilePermissions and
 * back, and renders the nine read, write and execute flags as "ls"-style letters. parse and format
 * are inverses over the low twelve bits. Bits above 07777, such as the file type, are dropped by
 * parse and never set by format.
 */
package com.elrorio.util.file;

/**
 * Converts {@link PosixFilePermissions} to and from the permission bits of a Unix file mode
 * (07777) and the nine "rwx" letters of an "ls -l" listing.
 */
public class PosixFilePermissionsFormat {

    private PosixFilePermissionsFormat() {
    }

    /**
     * Each flag tests one octal bit: for 0754 the owner gets rwx, the group r-x and others r--,
     * and all three special flags are false.
     */
    public static PosixFilePermissions parse(int mode) {
        return new PosixFilePermissions(
                (mode & 0400) != 0, (mode & 0200) != 0, (mode & 0100) != 0,
                (mode & 040) != 0, (mode & 020) != 0, (mode & 010) != 0,
                (mode & 04) != 0, (mode & 02) != 0, (mode & 01) != 0,
                (mode & 04000) != 0, (mode & 02000) != 0, (mode & 01000) != 0);
    }

    /**
     * ORs the bits back together, so parsing 04755 and formatting the result gives 04755 again,
     * with the set-user-ID bit 04000 kept.
     */
    public static int format(PosixFilePermissions permissions) {
        return (permissions.ownerCanRead ? 0400 : 0) | (permissions.ownerCanWrite ? 0200 : 0)
                | (permissions.ownerCanExecute ? 0100 : 0)
                | (permissions.groupCanRead ? 040 : 0) | (permissions.groupCanWrite ? 020 : 0)
                | (permissions.groupCanExecute ? 010 : 0)
                | (permissions.otherCanRead ? 04 : 0) | (permissions.otherCanWrite ? 02 : 0)
                | (permissions.otherCanExecute ? 01 : 0)
                | (permissions.setUserIdOnExecution ? 04000 : 0) | (permissions.setGroupIdOnExecution ? 02000 : 0)
                | (permissions.directoryDeletionRestricted ? 01000 : 0);
    }

    /** The nine letters, e.g. "rwxr-x---". */
    public static String formatString(PosixFilePermissions permissions) {
        // The three special bits are not shown, so a set-user-ID mode gives the same nine letters
        // as the same mode without it.
        return new StringBuilder(9)
                .append(permissions.ownerCanRead ? 'r' : '-').append(permissions.ownerCanWrite ? 'w' : '-')
                .append(permissions.ownerCanExecute ? 'x' : '-')
                .append(permissions.groupCanRead ? 'r' : '-').append(permissions.groupCanWrite ? 'w' : '-')
                .append(permissions.groupCanExecute ? 'x' : '-')
                .append(permissions.otherCanRead ? 'r' : '-').append(permissions.otherCanWrite ? 'w' : '-')
                .append(permissions.otherCanExecute ? 'x' : '-')
                .toString();
    }
}
