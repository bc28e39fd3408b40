/*
 * Holds one line of a Unix-style directory listing as fixed public fields: type character,
 * permissions, link count, owner, group, size, modification time and name. fromAttributes builds
 * an entry from FileAttributes2, and toString joins labels from the class's string table with the
 * field values. Both constructors end in the char-typed one, which enforces the non-null rules.
 */
package com.elrorio.util.file;

import com.elrorio.util.FileAttributes2;
import com.elrorio.util.Requirements;

public class ListingEntry {

    /**
     * The type is DIRECTORY or REGULAR only, and the link count is always 1 whatever the
     * attributes hold. An empty owner falls back to STRINGS[1] and an empty group to STRINGS[0].
     */
    public static ListingEntry fromAttributes(FileAttributes2 attributes2) {
        return new ListingEntry(
                attributes2.isDirectory() ? UnixFileType.DIRECTORY : UnixFileType.REGULAR,
                PosixFilePermissions.permissionsOf(attributes2),
                1,
                attributes2.getOwner().isEmpty()? STRINGS[1] : attributes2.getOwner(),
                attributes2.getGroup().isEmpty()? STRINGS[0] : attributes2.getGroup(),
                attributes2.getSize(),
                attributes2.getModified(),
                attributes2.getName());
    }

    /**
     * One character, either UnixFileType.lsCode or the first character of a parsed listing line.
     */
    public final char type;
    public final PosixFilePermissions permissions;
    public final int linkCount;
    public final String owner;
    public final String group;
    public final long size;
    public final long modified;
    public final String name;

    // Default names and toString labels, decoded when the class loads.
    private static final String[] STRINGS = {
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode("")
    };

    /**
     * Permissions, owner, group and name must be non-null through Requirements.notNull. Type, link
     * count, size and modified time are stored with no range check, so negative sizes or counts
     * are kept as given.
     */
    public ListingEntry(char type, PosixFilePermissions permissions, int linkCount, String owner, String group, long size, long modified, String name) {
        this.type = type;
        Requirements.notNull(permissions);
        this.permissions = permissions;
        this.linkCount = linkCount;
        Requirements.notNull((Object) owner);
        this.owner = owner;
        Requirements.notNull((Object) group);
        this.group = group;
        this.size = size;
        this.modified = modified;
        Requirements.notNull((Object) name);
        this.name = name;
    }

    public ListingEntry(UnixFileType type, PosixFilePermissions permissions, int linkCount, String owner, String group, long size, long modified, String name) {
        // Delegates with the enum's lsCode, so entries built from an enum pass the same checks as
        // those built from a raw character.
        this(type.lsCode, permissions, linkCount, owner, group, size, modified, name);
    }

    /**
     * Derived from the type character, so parsed entries and entries built from attributes answer
     * alike.
     */
    public boolean isDirectory() {
        return UnixFileType.isDirectory(type);
    }

    @Override
    public String toString() {
        // Table entries are used in the order 5, 7, 9, 8, 6, 2, 3, 4, and a closing quote is
        // appended here after owner, group and name.
        return STRINGS[5] + type +
                STRINGS[7] + permissions +
                STRINGS[9] + linkCount +
                STRINGS[8] + owner + '\'' +
                STRINGS[6] + group + '\'' +
                STRINGS[2] + size +
                STRINGS[3] + modified +
                STRINGS[4] + name + '\'' +
                '}';
    }

    // Decodes an entry of the string table.
    private static String decode(String value) {
        // Each character is XORed with a key chosen by its index modulo 5, so index 7 uses the
        // case-2 key. The result is interned.
        char[] chars = value.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 110;
                    break;
                case 1:
                    key = 46;
                    break;
                case 2:
                    key = 26;
                    break;
                case 3:
                    key = 93;
                    break;
                default:
                    key = 113;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
