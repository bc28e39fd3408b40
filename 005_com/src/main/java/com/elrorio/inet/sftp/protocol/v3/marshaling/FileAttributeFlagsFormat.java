/*
 * Converts between the int flags word and FileAttributeFlags booleans, one bit per field; parse
 * tests each mask, and format ORs together the masks of the true fields.
 */
package com.elrorio.inet.sftp.protocol.v3.marshaling;

import com.elrorio.inet.sftp.protocol.v3.messages.FileAttributeFlags;

/** The flags word that opens an ATTRS structure (SFTP version 3). */
public class FileAttributeFlagsFormat {

    private static final int SIZE = 0x00000001;
    private static final int UIDGID = 0x00000002;
    private static final int PERMISSIONS = 0x00000004;
    private static final int ACMODTIME = 0x00000008;
    /**
     * The top bit makes this int negative, which is why parse compares with != 0 rather than > 0.
     */
    private static final int EXTENDED = 0x80000000;

    /**
     * Bits outside the five masks are dropped, so 0x10 parses to all false and formats back to 0.
     */
    public static FileAttributeFlags parse(int flags) {
        return new FileAttributeFlags((flags & SIZE) != 0, (flags & UIDGID) != 0, (flags & PERMISSIONS) != 0,
                (flags & ACMODTIME) != 0, (flags & EXTENDED) != 0);
    }

    public static int format(FileAttributeFlags flags) {
        return (flags.sizeAttributePresent ? SIZE : 0) | (flags.userIdGroupIdAttributesPresent ? UIDGID : 0)
                | (flags.permissionsAttributePresent ? PERMISSIONS : 0)
                | (flags.accessModificationTimeAttributesPresent ? ACMODTIME : 0)
                | (flags.extendedAttributesPresent ? EXTENDED : 0);
    }

    private FileAttributeFlagsFormat() {
    }
}
