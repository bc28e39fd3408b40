/*
 * Holds twelve immutable POSIX permission flags: read, write and execute for owner, group and
 * other, plus set-user-ID, set-group-ID and restricted-deletion flags. permissionsOf builds them
 * from a FileEntry, ownerDirectoryPermissions gives a fixed owner-only set, and ListingCodec reads
 * and writes the first nine as permission characters. The constructor takes all twelve as
 * positional booleans in field order, so callers must keep that order exactly.
 */
package com.elrorio.util.filesystem;

import com.elrorio.util.Marker;
import com.elrorio.util.FileEntry;

@Marker
public class PosixFilePermissions {

    @SuppressWarnings("WeakerAccess")
    public final boolean ownerCanRead;
    @SuppressWarnings("WeakerAccess")
    public final boolean ownerCanWrite;
    @SuppressWarnings("WeakerAccess")
    public final boolean ownerCanExecute;
    @SuppressWarnings("WeakerAccess")
    public final boolean groupCanRead;
    @SuppressWarnings("WeakerAccess")
    public final boolean groupCanWrite;
    @SuppressWarnings("WeakerAccess")
    public final boolean groupCanExecute;
    @SuppressWarnings("WeakerAccess")
    public final boolean otherCanRead;
    @SuppressWarnings("WeakerAccess")
    public final boolean otherCanWrite;
    @SuppressWarnings("WeakerAccess")
    public final boolean otherCanExecute;
    /**
     * ListingCodec.format does not print these three flags, and ListingCodec.parse always sets
     * them false, so they do not survive a text round trip.
     */
    @SuppressWarnings("unused")
    public final boolean setUserIdOnExecution;
    @SuppressWarnings("unused")
    public final boolean setGroupIdOnExecution;
    @SuppressWarnings("unused")
    public final boolean directoryDeletionRestricted;

    private static final String[] strings = {
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode("")
    };

    // Unmasks a stored string by XOR-ing each character with a repeating five-value key.
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 86;
                    break;
                case 1:
                    key = 72;
                    break;
                case 2:
                    key = 2;
                    break;
                case 3:
                    key = 13;
                    break;
                default:
                    key = 97;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * The entry's readable and writable values are copied to owner, group and other alike, and
     * execute is always false; a readable, non-writable entry therefore formats as r--r--r--.
     */
    public static PosixFilePermissions permissionsOf(FileEntry entry) {
        return new PosixFilePermissions(
            entry.isReadable(),
            entry.isWritable(),
            false,
            entry.isReadable(),
            entry.isWritable(),
            false,
            entry.isReadable(),
            entry.isWritable(),
            false,
            false,
            false,
            false
        );
    }

    /**
     * Only the owner gets read, write and execute; formatted by ListingCodec this gives rwx------.
     */
    public static PosixFilePermissions ownerDirectoryPermissions() {
        return new PosixFilePermissions(
            true,
            true,
            true,
            false,
            false,
            false,
            false,
            false,
            false,
            false,
            false,
            false
        );
    }

    /**
     * Arguments come in owner, group and other order, each as read, write, execute, followed by
     * the three special flags; swapping two booleans compiles but grants the wrong permission.
     */
    @SuppressWarnings("SameParameterValue")
    public PosixFilePermissions(
        boolean ownerCanRead,
        boolean ownerCanWrite,
        boolean ownerCanExecute,
        boolean groupCanRead,
        boolean groupCanWrite,
        boolean groupCanExecute,
        boolean otherCanRead,
        boolean otherCanWrite,
        boolean otherCanExecute,
        boolean setUserIdOnExecution,
        boolean setGroupIdOnExecution,
        boolean directoryDeletionRestricted) {
        this.ownerCanRead = ownerCanRead;
        this.ownerCanWrite = ownerCanWrite;
        this.ownerCanExecute = ownerCanExecute;
        this.groupCanRead = groupCanRead;
        this.groupCanWrite = groupCanWrite;
        this.groupCanExecute = groupCanExecute;
        this.otherCanRead = otherCanRead;
        this.otherCanWrite = otherCanWrite;
        this.otherCanExecute = otherCanExecute;
        this.setUserIdOnExecution = setUserIdOnExecution;
        this.setGroupIdOnExecution = setGroupIdOnExecution;
        this.directoryDeletionRestricted = directoryDeletionRestricted;
    }

    /**
     * Puts a label from strings before each flag; the indexes are not in sequence, so the field
     * order comes from the code rather than from the array.
     */
    @Override
    public String toString() {
        return strings[6] + ownerCanRead +
            strings[10] + ownerCanWrite +
            strings[0] + ownerCanExecute +
            strings[5] + groupCanRead +
            strings[2] + groupCanWrite +
            strings[3] + groupCanExecute +
            strings[1] + otherCanRead +
            strings[11] + otherCanWrite +
            strings[7] + otherCanExecute +
            strings[4] + setUserIdOnExecution +
            strings[8] + setGroupIdOnExecution +
            strings[9] + directoryDeletionRestricted +
            '}';
    }
}
