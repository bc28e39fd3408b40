/*
 * Holds one immutable ls-style listing entry: a type code character, PosixFilePermissions, link
 * count, owner, group, size, modification time and name. fromFileInfo derives an entry from a
 * FileInfo, the UnixFileType constructor passes the enum's lsCode to the char constructor, and
 * isDirectory asks UnixFileType to interpret the stored code. The static initializer fills the
 * strings table that fromFileInfo uses for empty owner or group and toString uses for field
 * labels.
 */
package com.elrorio.util.file;

import com.elrorio.util.FileInfo;
import com.elrorio.util.ArgChecks;

public class UnixFileEntry {

    /**
     * Stored as a raw character rather than a UnixFileType, so the char constructor can store any
     * code; isDirectory leaves its meaning to UnixFileType.
     */
    public final char type;

    public final PosixFilePermissions permissions;

    public final int linkCount;

    public final String owner;

    public final String group;

    public final long size;

    public final long lastModified;

    public final String name;

    private static final String[] strings;

    public static UnixFileEntry fromFileInfo(FileInfo info) {
        // Only directory or regular types come out of here, and link count is fixed at 1. An empty
        // owner or group is replaced by entry 4 or 3 of the strings table, so getOwner and
        // getGroup must not return null, since isEmpty is called on them.
        return new UnixFileEntry(info.isDirectory() ? UnixFileType.DIRECTORY : UnixFileType.REGULAR, PosixFilePermissions.permissionsOf(info), 1, info.getOwner().isEmpty() ? strings[4] : info.getOwner(), info.getGroup().isEmpty() ? strings[3] : info.getGroup(), info.getSize(), info.getLastModified(), info.getName());
    }

    /**
     * Permissions, owner, group and name are checked with ArgChecks.checkNotNull before being
     * stored; type, link count, size and lastModified are stored as given.
     */
    public UnixFileEntry(char type, PosixFilePermissions permissions, int linkCount, String owner, String group, long size, long lastModified, String name) {
        this.type = type;
        ArgChecks.checkNotNull(permissions);
        this.permissions = permissions;
        this.linkCount = linkCount;
        ArgChecks.checkNotNull((Object) owner);
        this.owner = owner;
        ArgChecks.checkNotNull((Object) group);
        this.group = group;
        this.size = size;
        this.lastModified = lastModified;
        ArgChecks.checkNotNull((Object) name);
        this.name = name;
    }

    public UnixFileEntry(UnixFileType unixFileType, PosixFilePermissions permissions, int linkCount, String owner, String group, long size, long lastModified, String name) {
        this(unixFileType.lsCode, permissions, linkCount, owner, group, size, lastModified, name);
    }

    public boolean isDirectory() {
        return UnixFileType.isDirectory(this.type);
    }

    @Override // java.lang.Object
    public String toString() {
        StringBuilder sb = new StringBuilder();
        String[] strings = UnixFileEntry.strings;
        // Owner, group and name are wrapped in single quotes, and permissions are appended through
        // their own toString. The labels come from indices 0 to 2 and 5 to 9 of the strings table.
        return sb.append(strings[8]).append(this.type).append(strings[9]).append(this.permissions).append(strings[5]).append(this.linkCount).append(strings[0]).append(this.owner).append('\'').append(strings[6]).append(this.group).append('\'').append(strings[2]).append(this.size).append(strings[7]).append(this.lastModified).append(strings[1]).append(this.name).append('\'').append('}').toString();
    }

    // Decodes the obfuscated string table
    static {
        String[] decoded = new String[10];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = '\t';
        int offset = -1;
        outer:
        while (true) {
            int key = 73;
            offset++;
            String chunk = data.substring(offset, Math.min(offset + chunkLength, data.length()));
            int phase = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int index = 0;
                while (true) {
                    // Once a chunk is fully transformed it is interned and stored. In the first
                    // phase the character at the new offset gives the next chunk length. When that
                    // data runs out, the second phase starts with its own key and a chunk length
                    // of 21.
                    if (charCount <= index) {
                        String value = new String(chars).intern();
                        switch (phase) {
                            case 0:
                                decoded[count++] = value;
                                if ((offset += chunkLength) < dataLength) {
                                    chunkLength = data.charAt(offset);
                                    break;
                                }
                                // The table is published only after the second phase runs out of
                                // data, which also ends the outer loop.
                                strings = decoded;
                                break outer;
                            default:
                                decoded[count++] = value;
                                if ((offset += chunkLength) < dataLength) {
                                    chunkLength = data.charAt(offset);
                                    continue outer;
                                }
                                data = "";
                                dataLength = "".length();
                                chunkLength = '\u0015';
                                offset = -1;
                                break;
                        }
                        key = 116;
                        offset++;
                        chunk = data.substring(offset, Math.min(offset + chunkLength, data.length()));
                        phase = 0;
                        break;
                    }
                    char current = chars[index];
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 52;
                            break;
                        case 1:
                            mask = 21;
                            break;
                        case 2:
                            mask = 127;
                            break;
                        case 3:
                            mask = 29;
                            break;
                        case 4:
                            mask = 1;
                            break;
                        case 5:
                            mask = 101;
                            break;
                        default:
                            mask = 125;
                            break;
                    }
                    // Each character is XORed with the phase key combined with a mask chosen above
                    // by index % 7, so the mask pattern repeats every seven characters.
                    chars[index] = (char) (current ^ (key ^ mask));
                    index++;
                }
            }
        }
    }
}
