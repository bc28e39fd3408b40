/*
 * Lists the SFTP file type codes and maps a numeric code to the local UnixFileType.
 */
package com.elrorio.inet.sftp.protocol.v4.messages;

import com.elrorio.util.file.UnixFileType;

/** The type byte of an SFTP version 4 ATTRS structure. */
public enum FileType {
    SSH_FILEXFER_TYPE_REGULAR(1),
    SSH_FILEXFER_TYPE_DIRECTORY(2),
    SSH_FILEXFER_TYPE_SYMLINK(3),
    SSH_FILEXFER_TYPE_SPECIAL(4),
    SSH_FILEXFER_TYPE_UNKNOWN(5);

    public final int code;

    FileType(int code) {
        this.code = code;
    }

    /**
     * Only codes 2 and 3 are singled out; every other code, including 4 (special), 5 (unknown) and
     * out-of-range values, maps to REGULAR.
     */
    public static UnixFileType unixFileTypeFor(int code) {
        return code == SSH_FILEXFER_TYPE_DIRECTORY.code ? UnixFileType.DIRECTORY
                : code == SSH_FILEXFER_TYPE_SYMLINK.code ? UnixFileType.SYMBOLIC_LINK
                : UnixFileType.REGULAR;
    }
}
