package com.elrorio.inet.sftp.protocol.v4.messages;

import com.elrorio.util.ArgChecks;
import com.elrorio.util.Clock;
import com.elrorio.util.file.PosixFilePermissions;
import com.elrorio.util.file.UnixFileType;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class FileAttributes {

    public static final long TIME_FACTOR = 1000L;

    public final int type;
    public final Long size;
    public final String owner;
    public final String group;
    public final PosixFilePermissions permissions;
    public final Long accessTime;
    public final Integer accessTimeNanos;
    public final Long createTime;
    public final Integer createTimeNanos;
    public final Long modificationTime;
    public final Integer modificationTimeNanos;
    public final Acl[] acls;
    public final Map<String, String> extendedData;
    private static final String[] STRINGS;

    // Decodes the class's string table.
    static {
        String[] decoded = new String[13];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = '\u0007';
        int offset = -1;
        outer:
        while (true) {
            int key = 127;
            offset++;
            String chunk = encoded.substring(offset, Math.min(offset + chunkLength, encoded.length()));
            int stage = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                for (int index = 0; index < chars.length; index++) {
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 71;
                            break;
                        case 1:
                            mask = 3;
                            break;
                        case 2:
                            mask = 109;
                            break;
                        case 3:
                            mask = 22;
                            break;
                        case 4:
                            mask = 110;
                            break;
                        case 5:
                            mask = 120;
                            break;
                        default:
                            mask = 76;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                }
                decoded[count++] = new String(chars).intern();
                if (stage == 0) {
                    if ((offset += chunkLength) >= encodedLength) {
                        STRINGS = decoded;
                        break outer;
                    }
                    chunkLength = encoded.charAt(offset);
                } else {
                    if ((offset += chunkLength) < encodedLength) {
                        chunkLength = encoded.charAt(offset);
                        continue outer;
                    }
                    encoded = "";
                    encodedLength = "".length();
                    chunkLength = '\u000f';
                    offset = -1;
                }
                key = 104;
                offset++;
                chunk = encoded.substring(offset, Math.min(offset + chunkLength, encoded.length()));
                stage = 0;
            }
        }
    }

    public static FileAttributes empty() {
        return new FileAttributes(FileType.SSH_FILEXFER_TYPE_UNKNOWN, null, null, null, null, null, null, null, null, new HashMap<String, String>());
    }

    public static FileAttributes attributesFor(long modificationTime) {
        return new FileAttributes(FileType.SSH_FILEXFER_TYPE_UNKNOWN, null, null, null, null, null, null, modificationTime / TIME_FACTOR, null, new HashMap<String, String>());
    }

    public static FileAttributes attributesFor(FileType type, PosixFilePermissions permissions) {
        return new FileAttributes(type, null, null, null, permissions, null, null, null, null, new HashMap<String, String>());
    }

    public static FileAttributes attributesFor(PosixFilePermissions permissions) {
        return attributesFor(FileType.SSH_FILEXFER_TYPE_UNKNOWN, permissions);
    }

    public FileAttributes(int type, Long size, String owner, String group, PosixFilePermissions permissions, Long accessTime, Integer accessTimeNanos, Long createTime, Integer createTimeNanos, Long modificationTime, Integer modificationTimeNanos, Acl[] acls, Map<String, String> extendedData) {
        ArgChecks.checkNotNull(Integer.valueOf(type));
        this.type = type;
        this.size = size;
        this.owner = owner;
        this.group = group;
        this.permissions = permissions;
        this.accessTime = accessTime;
        this.accessTimeNanos = accessTimeNanos;
        this.createTime = createTime;
        this.createTimeNanos = createTimeNanos;
        this.modificationTime = modificationTime;
        this.modificationTimeNanos = modificationTimeNanos;
        this.acls = acls;
        ArgChecks.checkNotNull(extendedData);
        this.extendedData = extendedData;
    }

    public FileAttributes(FileType type, Long size, String owner, String group, PosixFilePermissions permissions, Long accessTime, Long createTime, Long modificationTime, Acl[] acls, Map<String, String> extendedData) {
        this(type.code, size, owner, group, permissions, accessTime, null, createTime, null, modificationTime, null, acls, extendedData);
    }

    public UnixFileType type() {
        return FileType.unixFileTypeFor(type);
    }

    public long size() {
        return size == null ? 0 : size;
    }

    public boolean readable() {
        return permissions != null && permissions.ownerCanRead;
    }

    public boolean writable() {
        return permissions != null && permissions.ownerCanWrite;
    }

    public long accessTime() {
        return accessTime == null ? Clock.currentTime() : accessTime * TIME_FACTOR;
    }

    public long createTime() {
        return createTime == null ? Clock.currentTime() : createTime * TIME_FACTOR;
    }

    public long modificationTime() {
        return modificationTime == null ? Clock.currentTime() : modificationTime * TIME_FACTOR;
    }

    @Override
    public String toString() {
        StringBuilder append = new StringBuilder().append(STRINGS[5]).append(type).append(STRINGS[3]).append(size).append(STRINGS[7]).append(owner).append('\'').append(STRINGS[2]).append(group).append('\'').append(STRINGS[4]).append(permissions).append(STRINGS[9]).append(accessTime).append(STRINGS[10]).append(accessTimeNanos).append(STRINGS[8]).append(createTime).append(STRINGS[6]).append(createTimeNanos).append(STRINGS[12]).append(modificationTime).append(STRINGS[1]).append(modificationTimeNanos).append(STRINGS[0]).append(Arrays.toString(acls)).append(STRINGS[11]).append(extendedData).append('}');
        return append.toString();
    }
}
