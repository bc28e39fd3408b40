package com.elrorio.inet.sftp.protocol.v4.marshaling;

import com.elrorio.inet.sftp.protocol.v4.messages.FileAttributeFlags;
import com.elrorio.util.ArgChecks;

/**
 * Format class for {@link com.elrorio.inet.sftp.protocol.v4.messages.FileAttributeFlags}.
 */
public class FileAttributeFlagsFormat {

    /**
     * Parses flags bit field and extracts {@link com.elrorio.inet.sftp.protocol.v4.messages.FileAttributeFlags} object from it
     *
     * @param bitw bit field containing information about which attributes are present in file
     * @return File Attribute Flags, extracted from bit field
     */
    public static FileAttributeFlags parse(int bitw) {
        return new FileAttributeFlags(
                Mask.SSH_FILEXFER_ATTR_SIZE.presentIn(bitw),
                Mask.SSH_FILEXFER_ATTR_PERMISSIONS.presentIn(bitw),
                Mask.SSH_FILEXFER_ATTR_ACCESSTIME.presentIn(bitw),
                Mask.SSH_FILEXFER_ATTR_CREATETIME.presentIn(bitw),
                Mask.SSH_FILEXFER_ATTR_MODIFYTIME.presentIn(bitw),
                Mask.SSH_FILEXFER_ATTR_ACL.presentIn(bitw),
                Mask.SSH_FILEXFER_ATTR_OWNERGROUP.presentIn(bitw),
                Mask.SSH_FILEXFER_ATTR_SUBSECOND_TIMES.presentIn(bitw),
                Mask.SSH_FILEXFER_ATTR_EXTENDED.presentIn(bitw)
        );
    }
    
    /**
     * Generates prepared bit mask with information about attributes, present in File Attribute Flags object.
     *
     * @param fileAttributeFlags File Attributes to build bit mask for 
     * @return bit mask, prepared from File Attribute Flags
     */
    public static int format(FileAttributeFlags fileAttributeFlags) {
        int db = Mask.SSH_FILEXFER_ATTR_SIZE.set(fileAttributeFlags.sizeAttributePresent, 0);
        db = Mask.SSH_FILEXFER_ATTR_PERMISSIONS.set(fileAttributeFlags.permissionsAttributePresent, db);
        db = Mask.SSH_FILEXFER_ATTR_ACCESSTIME.set(fileAttributeFlags.accessTimeAttributePresent, db);
        db = Mask.SSH_FILEXFER_ATTR_CREATETIME.set(fileAttributeFlags.createTimeAttributePresent, db);
        String[] state = FileAttributesCodec.getState();
        db = Mask.SSH_FILEXFER_ATTR_MODIFYTIME.set(fileAttributeFlags.modifyTimeAttributePresent, db);
        db = Mask.SSH_FILEXFER_ATTR_ACL.set(fileAttributeFlags.aclAttributePresent, db);
        db = Mask.SSH_FILEXFER_ATTR_OWNERGROUP.set(fileAttributeFlags.ownerGroupAttributesPresent, db);
        db = Mask.SSH_FILEXFER_ATTR_SUBSECOND_TIMES.set(fileAttributeFlags.subsecondTimesPresent, db);
        db = Mask.SSH_FILEXFER_ATTR_EXTENDED.set(fileAttributeFlags.extendedAttributesPresent, db);
        if (!ArgChecks.isEnabled()) {
            FileAttributesCodec.setState(new String[3]);
        }
        return db;
    }

    private FileAttributeFlagsFormat() {
    }


    /** The bits of the flags word (SFTP version 4). */
    enum Mask {
        SSH_FILEXFER_ATTR_SIZE(0x00000001),
        SSH_FILEXFER_ATTR_PERMISSIONS(0x00000004),
        SSH_FILEXFER_ATTR_ACCESSTIME(0x00000008),
        SSH_FILEXFER_ATTR_CREATETIME(0x00000010),
        SSH_FILEXFER_ATTR_MODIFYTIME(0x00000020),
        SSH_FILEXFER_ATTR_ACL(0x00000040),
        SSH_FILEXFER_ATTR_OWNERGROUP(0x00000080),
        SSH_FILEXFER_ATTR_SUBSECOND_TIMES(0x00000100),
        SSH_FILEXFER_ATTR_EXTENDED(0x80000000);

        final int bit;

        Mask(int bit) {
            this.bit = bit;
        }

        boolean presentIn(int flags) {
            return (flags & bit) != 0;
        }

        int set(boolean present, int flags) {
            return present ? flags | bit : flags;
        }
    }
}
