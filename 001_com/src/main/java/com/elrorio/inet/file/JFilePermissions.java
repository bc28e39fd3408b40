package com.elrorio.inet.file;

import com.elrorio.util.ArgChecks;

public class JFilePermissions {

    private final JFileType type;
    private final JFilePermissions$Permission ownerPermission;
    private final JFilePermissions$Permission groupPermission;
    private final JFilePermissions$Permission otherPermission;

    private static final int permissionMask = 7;

    public JFilePermissions(JFileType type, JFilePermissions$Permission ownerPermission, JFilePermissions$Permission groupPermission, JFilePermissions$Permission otherPermission) {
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

        ownerPermission = new JFilePermissions$Permission((code >>> 6) & permissionMask);
        groupPermission = new JFilePermissions$Permission((code >>> 3) & permissionMask);
        otherPermission = new JFilePermissions$Permission(code & permissionMask);
    }

    public JFilePermissions(String s) {
        ArgChecks.checkValue(s, strings[0]);
        ArgChecks.checkLength(s.length(), 10L, strings[1]);

        type = JFileType.getTypeFor(s);

        ownerPermission = new JFilePermissions$Permission(s.substring(1, 4));
        groupPermission = new JFilePermissions$Permission(s.substring(4, 7));
        otherPermission = new JFilePermissions$Permission(s.substring(7));
    }

    public JFileType getType() {
        return type;
    }

    public JFilePermissions$Permission getOwnerPermission() {
        return ownerPermission;
    }

    public JFilePermissions$Permission getGroupPermission() {
        return groupPermission;
    }

    public JFilePermissions$Permission getOtherPermission() {
        return otherPermission;
    }

    public int intValue() {
        return type.getCode() | (ownerPermission.intValue() << 6) | (groupPermission.intValue() << 3) | otherPermission.intValue();
    }

    public String toString() {
        return type.getCharacter() + ownerPermission.toString() + groupPermission.toString() + otherPermission.toString();
    }

    private static String[] strings = new String[2];

    static {
        strings[0] = "".intern();
        strings[1] = "".intern();
    }
}
