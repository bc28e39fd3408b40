/*
 * Records, with one boolean per field group, which parts of an attributes structure are present;
 * flagsFor derives the set from a FileAttributes value by checking which of its fields are set.
 */
package com.elrorio.inet.sftp.protocol.v4.messages;

/** Which fields an SFTP version 4 ATTRS structure holds. */
public class FileAttributeFlags {

    public final boolean sizeAttributePresent;
    public final boolean permissionsAttributePresent;
    public final boolean accessTimeAttributePresent;
    public final boolean createTimeAttributePresent;
    public final boolean modifyTimeAttributePresent;
    public final boolean aclAttributePresent;
    /**
     * One flag covers both owner and group.
     */
    public final boolean ownerGroupAttributesPresent;
    /**
     * One flag covers all three nanosecond fields.
     */
    public final boolean subsecondTimesPresent;
    public final boolean extendedAttributesPresent;

    public FileAttributeFlags(boolean sizeAttributePresent, boolean permissionsAttributePresent,
                              boolean accessTimeAttributePresent, boolean createTimeAttributePresent,
                              boolean modifyTimeAttributePresent, boolean aclAttributePresent,
                              boolean ownerGroupAttributesPresent, boolean subsecondTimesPresent,
                              boolean extendedAttributesPresent) {
        this.sizeAttributePresent = sizeAttributePresent;
        this.permissionsAttributePresent = permissionsAttributePresent;
        this.accessTimeAttributePresent = accessTimeAttributePresent;
        this.createTimeAttributePresent = createTimeAttributePresent;
        this.modifyTimeAttributePresent = modifyTimeAttributePresent;
        this.aclAttributePresent = aclAttributePresent;
        this.ownerGroupAttributesPresent = ownerGroupAttributesPresent;
        this.subsecondTimesPresent = subsecondTimesPresent;
        this.extendedAttributesPresent = extendedAttributesPresent;
    }

    /** The fields set in the attributes; ACLs are not written. */
    public static FileAttributeFlags flagsFor(FileAttributes attributes) {
        // A field counts as present when it is non-null. Owner and group share one flag, and so do
        // the three nanosecond fields, so attributes with only group set still mark
        // ownerGroupAttributesPresent. The ACL flag is false whatever the attributes hold, and
        // extendedData must not be null, since isEmpty is called on it.
        return new FileAttributeFlags(attributes.size != null, attributes.permissions != null,
                attributes.accessTime != null, attributes.createTime != null, attributes.modificationTime != null,
                false, attributes.owner != null || attributes.group != null,
                attributes.accessTimeNanos != null || attributes.createTimeNanos != null || attributes.modificationTimeNanos != null,
                !attributes.extendedData.isEmpty());
    }
}
