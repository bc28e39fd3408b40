/*
 * Models a Unix-style file mode as a file type plus three permission triads for owner, group and
 * others. An instance is built from those parts, from a packed integer or from a ten-character
 * string, and intValue and toString turn it back into those two forms.
 */
package com.elrorio.inet.file;

import com.elrorio.inet.fs.PermissionTriad;
import com.elrorio.util.ArgChecks;

public class JFilePermissions {

    private final JFileType type;
    private final PermissionTriad ownerPermission;
    private final PermissionTriad groupPermission;
    private final PermissionTriad otherPermission;

    /**
     * Keeps the three low bits of a shifted code, which is one triad's worth.
     */
    private static final int permissionMask = 7;

    public JFilePermissions(JFileType type, PermissionTriad ownerPermission, PermissionTriad groupPermission, PermissionTriad otherPermission) {
        ArgChecks.checkNotNull(type);
        ArgChecks.checkNotNull(ownerPermission);
        ArgChecks.checkNotNull(groupPermission);
        ArgChecks.checkNotNull(otherPermission);
        this.type = type;
        this.ownerPermission = ownerPermission;
        this.groupPermission = groupPermission;
        this.otherPermission = otherPermission;
    }

    public JFilePermissions(int code) {
        type = JFileType.getTypeFor(code);

        // Owner bits sit at 6-8, group bits at 3-5 and other bits at 0-2; for example, octal 0755
        // gives triads 7, 5 and 5.
        ownerPermission = new PermissionTriad((code >>> 6) & permissionMask);
        groupPermission = new PermissionTriad((code >>> 3) & permissionMask);
        otherPermission = new PermissionTriad(code & permissionMask);
    }

    public JFilePermissions(String s) {
        ArgChecks.checkValue(s, strings[0]);
        ArgChecks.checkLength(s.length(), 10L, strings[1]);

        // Character 0 belongs to the type, and the triads take three characters each: 1-3, 4-6 and
        // 7-9.
        type = JFileType.getTypeFor(s);

        ownerPermission = new PermissionTriad(s.substring(1, 4));
        groupPermission = new PermissionTriad(s.substring(4, 7));
        otherPermission = new PermissionTriad(s.substring(7));
    }

    public JFileType getType() {
        return type;
    }

    public PermissionTriad getOwnerPermission() {
        return ownerPermission;
    }

    public PermissionTriad getGroupPermission() {
        return groupPermission;
    }

    public PermissionTriad getOtherPermission() {
        return otherPermission;
    }

    public int intValue() {
        // Reverses the int constructor by shifting each triad back into place and ORing in the
        // type's code unchanged.
        return type.getCode() | (ownerPermission.toBits() << 6) | (groupPermission.toBits() << 3) | otherPermission.toBits();
    }

    public String toString() {
        // Uses the same layout as the string constructor: the type character, then owner, group
        // and other.
        return type.getCharacter() + ownerPermission.toString() + groupPermission.toString() + otherPermission.toString();
    }

    private static String[] strings = new String[2];

    static {
        strings[0] = "".intern();
        strings[1] = "".intern();
    }
}
