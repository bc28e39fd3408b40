/*
 * Holds one immutable listing row: a type code, permissions, link count, owner, group, size,
 * modified time and name. Rows are built directly, from a UnixFileType, or from a FileEntry by
 * fromFtpEntry, and ListingCodec writes them to and reads them from text. Each field is public and
 * final.
 */
package com.elrorio.util.filesystem;

import com.elrorio.util.FileEntry;
import com.elrorio.util.ArgChecks;

public class ListingEntry {

    /**
     * Single-character type code; isDirectory asks UnixFileType to classify it.
     */
    @SuppressWarnings("WeakerAccess")
    public final char type;
    public final PosixFilePermissions permissions;
    public final int linkCount;
    public final String owner;
    public final String group;
    @SuppressWarnings("WeakerAccess")
    public final long size;
    @SuppressWarnings("WeakerAccess")
    public final long modifiedTime;
    @SuppressWarnings("WeakerAccess")
    public final String name;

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
        decode("")
    };

    // Unmasks a stored string by XOR-ing each character with a repeating five-value key.
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 56;
                    break;
                case 1:
                    key = 17;
                    break;
                case 2:
                    key = 21;
                    break;
                case 3:
                    key = 2;
                    break;
                default:
                    key = 106;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Only directory or regular types are produced; the link count is fixed at 1, and an empty
     * owner or group is replaced by the fixed value in strings[1] or strings[0].
     */
    public static ListingEntry fromFtpEntry(FileEntry entry) {
        return new ListingEntry(
            entry.isDirectory() ? UnixFileType.DIRECTORY : UnixFileType.REGULAR,
            PosixFilePermissions.permissionsOf(entry),
            1,
            entry.getOwner().isEmpty() ? strings[1] : entry.getOwner(),
            entry.getGroup().isEmpty() ? strings[0] : entry.getGroup(),
            entry.getSize(),
            entry.getModified(),
            entry.getName()
        );
    }

    /**
     * permissions, owner, group and name are checked for null through ArgChecks; type, link count,
     * size and time are stored as given.
     */
    @SuppressWarnings("SameParameterValue")
    public ListingEntry(char type, PosixFilePermissions permissions, int linkCount, String owner, String group, long size, long modifiedTime, String name) {
        this.type = type;
        ArgChecks.checkNotNull(permissions);
        this.permissions = permissions;
        this.linkCount = linkCount;
        ArgChecks.checkNotNull((Object) owner);
        this.owner = owner;
        ArgChecks.checkNotNull((Object) group);
        this.group = group;
        this.size = size;
        this.modifiedTime = modifiedTime;
        ArgChecks.checkNotNull((Object) name);
        this.name = name;
    }

    /**
     * Stores the lsCode of the given UnixFileType as the type character.
     */
    @SuppressWarnings("SameParameterValue")
    public ListingEntry(UnixFileType type, PosixFilePermissions permissions, int linkCount, String owner, String group, long size, long modifiedTime, String name) {
        this(type.lsCode, permissions, linkCount, owner, group, size, modifiedTime, name);
    }

    public boolean isDirectory() {
        return UnixFileType.isDirectory(type);
    }

    /**
     * Joins a label from strings before each field and puts a quote after owner, group and name,
     * then ends with a closing brace.
     */
    @Override
    public String toString() {
        return strings[2] + type +
            strings[8] + permissions +
            strings[6] + linkCount +
            strings[9] + owner + '\'' +
            strings[4] + group + '\'' +
            strings[3] + size +
            strings[7] + modifiedTime +
            strings[5] + name + '\'' +
            '}';
    }
}
