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
                FileAttributeFlagsFormat$Mask.SSH_FILEXFER_ATTR_SIZE.presentIn(bitw),
                FileAttributeFlagsFormat$Mask.SSH_FILEXFER_ATTR_PERMISSIONS.presentIn(bitw),
                FileAttributeFlagsFormat$Mask.SSH_FILEXFER_ATTR_ACCESSTIME.presentIn(bitw),
                FileAttributeFlagsFormat$Mask.SSH_FILEXFER_ATTR_CREATETIME.presentIn(bitw),
                FileAttributeFlagsFormat$Mask.SSH_FILEXFER_ATTR_MODIFYTIME.presentIn(bitw),
                FileAttributeFlagsFormat$Mask.SSH_FILEXFER_ATTR_ACL.presentIn(bitw),
                FileAttributeFlagsFormat$Mask.SSH_FILEXFER_ATTR_OWNERGROUP.presentIn(bitw),
                FileAttributeFlagsFormat$Mask.SSH_FILEXFER_ATTR_SUBSECOND_TIMES.presentIn(bitw),
                FileAttributeFlagsFormat$Mask.SSH_FILEXFER_ATTR_EXTENDED.presentIn(bitw)
        );
    }
    
    /**
     * Generates prepared bit mask with information about attributes, present in File Attribute Flags object.
     *
     * @param fileAttributeFlags File Attributes to build bit mask for 
     * @return bit mask, prepared from File Attribute Flags
     */
    public static int format(FileAttributeFlags fileAttributeFlags) {
        int db = FileAttributeFlagsFormat$Mask.SSH_FILEXFER_ATTR_SIZE.set(fileAttributeFlags.sizeAttributePresent, 0);
        db = FileAttributeFlagsFormat$Mask.SSH_FILEXFER_ATTR_PERMISSIONS.set(fileAttributeFlags.permissionsAttributePresent, db);
        db = FileAttributeFlagsFormat$Mask.SSH_FILEXFER_ATTR_ACCESSTIME.set(fileAttributeFlags.accessTimeAttributePresent, db);
        db = FileAttributeFlagsFormat$Mask.SSH_FILEXFER_ATTR_CREATETIME.set(fileAttributeFlags.createTimeAttributePresent, db);
        String[] state = FileAttributesCodec.getState();
        db = FileAttributeFlagsFormat$Mask.SSH_FILEXFER_ATTR_MODIFYTIME.set(fileAttributeFlags.modifyTimeAttributePresent, db);
        db = FileAttributeFlagsFormat$Mask.SSH_FILEXFER_ATTR_ACL.set(fileAttributeFlags.aclAttributePresent, db);
        db = FileAttributeFlagsFormat$Mask.SSH_FILEXFER_ATTR_OWNERGROUP.set(fileAttributeFlags.ownerGroupAttributesPresent, db);
        db = FileAttributeFlagsFormat$Mask.SSH_FILEXFER_ATTR_SUBSECOND_TIMES.set(fileAttributeFlags.subsecondTimesPresent, db);
        db = FileAttributeFlagsFormat$Mask.SSH_FILEXFER_ATTR_EXTENDED.set(fileAttributeFlags.extendedAttributesPresent, db);
        if (!ArgChecks.isEnabled()) {
            FileAttributesCodec.setState(new String[3]);
        }
        return db;
    }

    private FileAttributeFlagsFormat() {
    }

}
