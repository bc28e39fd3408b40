package com.elrorio.inet.sftp.protocol.v3.messages;

import com.elrorio.util.Clock;
import com.elrorio.util.ArgChecks;
import com.elrorio.util.file.PosixFilePermissions;
import com.elrorio.util.file.UnixFileType;

import java.util.HashMap;
import java.util.Map;

/**
 * SFTP file attributes.
 */
public class FileAttributes {

    public static final long TIME_FACTOR = 1000L;

    public final Long size;
    public final Integer userId;
    public final Integer groupId;

    public final UnixFileType fileType;
    public final PosixFilePermissions permissions;
    public final Integer accessTime;
    public final Integer modificationTime;
    public final Map<String, String> extendedData;

    // Masked text used by toString(), unmasked once at class load
    private static final String[] STRINGS = {
            unmask(""), unmask(""), unmask(""), unmask(""), unmask(""), unmask(""), unmask(""), unmask("")
    };

    private static String unmask(String masked) {
        char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 108;
                    break;
                case 1:
                    key = 68;
                    break;
                case 2:
                    key = 118;
                    break;
                case 3:
                    key = 70;
                    break;
                default:
                    key = 36;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    // --------------------- Static methods ---------------------

    /**
     * Creates {@link FileAttributes empty file attributes}
     *
     * @return   {@link FileAttributes empty file attributes}
     */
    public static FileAttributes empty() {
        return new FileAttributes(null, null, null, null);
    }

    /**
     * Creates {@link FileAttributes file attributes} for access/modification time
     *
     * @param time   file access/modification time in milliseconds
     * @return       {@link FileAttributes file attributes} object
     */
    public static FileAttributes attributesFor(long time) {
        return new FileAttributes(null, null, null, (int) (time / TIME_FACTOR));
    }

    /**
     * Creates {@link FileAttributes file attributes} for {@link PosixFilePermissions UNIX file permissions}
     *
     * @param posixFilePermissions   {@link PosixFilePermissions UNIX file permissions}
     * @return                       {@link FileAttributes file attributes} object
     */
    public static FileAttributes attributesFor(PosixFilePermissions posixFilePermissions) {
        return new FileAttributes(null, null, null, null, posixFilePermissions, null, null, new HashMap<String, String>());
    }

    // --------------------- Constructors ---------------------

    /**
     * Constructs {@link FileAttributes file attributes}
     *
     * @param size                    file size in bytes
     * @param userId                  file user ID
     * @param groupId                 file group ID
     * @param fileType                file type
     * @param permissions             {@link PosixFilePermissions UNIX file permissions}
     * @param accessTime              access time
     * @param modifiedTime            modification time
     * @param extendedInfo            extensions as key/data pairs
     */
    public FileAttributes(Long size, Integer userId, Integer groupId, UnixFileType fileType, PosixFilePermissions permissions, Integer accessTime, Integer modifiedTime, Map<String, String> extendedInfo) {
        this.size = size;
        this.userId = userId;
        this.groupId = groupId;

        this.fileType = fileType;

        this.permissions = permissions;
        this.accessTime = accessTime;
        this.modificationTime = modifiedTime;
        ArgChecks.checkNotNull(extendedInfo);
        this.extendedData = extendedInfo;
    }

    /**
     * Constructs {@link FileAttributes file attributes} with the same access and modification time
     *
     * @param size                    file size in bytes
     * @param fileType                file type
     * @param permissions             {@link PosixFilePermissions UNIX file permissions}
     * @param time                    both access time and modification time
     */
    public FileAttributes(Long size, UnixFileType fileType, PosixFilePermissions permissions, Integer time) {
        this(size, null, null, fileType, permissions, time, time, new HashMap<String, String>());
    }

    // --------------------- Methods ---------------------

    /**
     * Returns {@link FileAttributes file attributes} file type
     *
     * @return      file type, or regular file type if not present
     */
    public UnixFileType type() {
        return fileType != null ? fileType : UnixFileType.REGULAR;
    }

    /**
     * Returns file size
     *
     * @return file size, or 0 if not present
     */
    public long size() {
        return size != null ? size : 0L;
    }

    /**
     * It tells if the file owner can read the file
     *
     * @return            whether permissions are present and the owner can read
     */
    public boolean readable() {
        if (permissions == null) {
            return false;
        }
        PosixFilePermissions perms = permissions;
        return perms.ownerCanRead;
    }

    /**
     * It tells if the file owner can write the file
     *
     * @return            whether permissions are present and the owner can write
     */
    public boolean writable() {
        if (permissions == null) {
            return false;
        }
        PosixFilePermissions perms = permissions;
        return perms.ownerCanWrite;
    }

    /**
     * Returns file access time in milliseconds
     *
     * @return file access time, or the current time if not present
     */
    public long accessTime() {
        return accessTime != null ? (long) accessTime * TIME_FACTOR : Clock.currentTime();
    }

    /**
     * Returns file modification time in milliseconds
     *
     * @return file modification time, or the current time if not present
     */
    public long modificationTime() {
        return modificationTime != null ? (long) modificationTime * TIME_FACTOR : Clock.currentTime();
    }

    @Override
    public String toString() {
        return STRINGS[5] + size +
                STRINGS[4] + userId +
                STRINGS[6] + groupId +
                STRINGS[3] + fileType +
                STRINGS[2] + permissions +
                STRINGS[7] + accessTime +
                STRINGS[1] + modificationTime +
                STRINGS[0] + extendedData +
                '}';
    }
}
