package com.elrorio.inet.sftp.protocol.v3.messages;

/**
 * Flags telling which {@link FileAttributes file attributes} are present.
 */
public class FileAttributeFlags {

    public final boolean sizeAttributePresent;
    public final boolean userIdGroupIdAttributesPresent;
    public final boolean permissionsAttributePresent;
    public final boolean accessModificationTimeAttributesPresent;
    public final boolean extendedAttributesPresent;

    // Masked text used by toString(), unmasked once at class load
    private static final String[] STRINGS = {unmask(""), unmask(""), unmask(""), unmask(""), unmask("")};

    private static String unmask(String masked) {
        char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 71;
                    break;
                case 1:
                    key = 111;
                    break;
                case 2:
                    key = 41;
                    break;
                case 3:
                    key = 23;
                    break;
                default:
                    key = 66;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Creates {@link FileAttributes file attributes} flags
     *
     * @param attributes    file attributes to check
     * @return              {@link FileAttributeFlags file attributes} flags
     */
    public static FileAttributeFlags flagsFor(FileAttributes attributes) {
        return new FileAttributeFlags(
                attributes.size != null,
                attributes.userId != null || attributes.groupId != null,
                attributes.permissions != null,
                attributes.accessTime != null || attributes.modificationTime != null,
                !attributes.extendedData.isEmpty()
        );
    }

    /**
     * Constructs {@link FileAttributeFlags file attributes} flags
     *
     * @param sizeAttributePresent                         whether file size attribute is present
     * @param userIdGroupIdAttributesPresent               whether file user ID/group ID attributes are present
     * @param permissionsAttributePresent                  whether file permissions attribute is present
     * @param accessModificationTimeAttributesPresent      whether file access/modification time attributes are present
     * @param extendedAttributesPresent                    whether file extension attributes are present
     */
    public FileAttributeFlags(boolean sizeAttributePresent, boolean userIdGroupIdAttributesPresent, boolean permissionsAttributePresent, boolean accessModificationTimeAttributesPresent, boolean extendedAttributesPresent) {
        this.sizeAttributePresent = sizeAttributePresent;
        this.userIdGroupIdAttributesPresent = userIdGroupIdAttributesPresent;
        this.permissionsAttributePresent = permissionsAttributePresent;
        this.accessModificationTimeAttributesPresent = accessModificationTimeAttributesPresent;
        this.extendedAttributesPresent = extendedAttributesPresent;
    }

    @Override
    public String toString() {
        return STRINGS[3] + sizeAttributePresent +
                STRINGS[4] + userIdGroupIdAttributesPresent +
                STRINGS[2] + permissionsAttributePresent +
                STRINGS[1] + accessModificationTimeAttributesPresent +
                STRINGS[0] + extendedAttributesPresent +
                '}';
    }
}
