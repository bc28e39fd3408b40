/*
 * Presents an SFTP resource descriptor as a six-column row. The columns are name, host, port as
 * decimal text, a fixed type label, username, and an empty sixth column. The type label is decoded
 * once when the class loads and is shared by every row. getDescriptor returns the wrapped resource
 * itself, so callers can reach the original object.
 */
package com.elrorio.inet.mft.management.client.gui;


import com.elrorio.inet.mft.resources.SftpResourceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.resources.ResourceDescriptor;

class SftpResourceAdapter implements ResourceInfo {

    private final SftpResourceDescriptor resource;
    private static final String typeName = xorDecode(toXorChars(""));

    public SftpResourceAdapter(SftpResourceDescriptor resource) {
        // A null resource is rejected here, so the getters need no null checks.
        Assert.notNull(resource);
        this.resource = resource;
    }

    public String getFirstColumnValue() {
        return resource.getName();
    }

    public String getSecondColumnValue() {
        return resource.getHost();
    }

    public String getThirdColumnValue() {
        // Port 22 becomes "22": Integer.toString adds no padding or grouping.
        return Integer.toString(resource.getPort());
    }

    public String getFourthColumnValue() {
        return typeName;
    }

    public String getFifthColumnValue() {
        return resource.getUsername();
    }

    public String getSixthColumnValue() {
        // This adapter has no value for the sixth column.
        return "";
    }

    public ResourceDescriptor getDescriptor() {
        return resource;
    }

    // Decodes a string constant XOR-ed with a repeating five-value key.
    private static String xorDecode(char[] c) {
        // The key slot is i % 5, so the pattern repeats every five characters, and the decoded
        // result is interned.
        int len = c.length;
        for (int i = 0; len > i; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 84;
                    break;
                case 1:
                    key = 107;
                    break;
                case 2:
                    key = 53;
                    break;
                case 3:
                    key = 9;
                    break;
                default:
                    key = 14;
                    break;
            }
            c[i] ^= key;
        }
        return new String(c).intern();
    }

    private static char[] toXorChars(String s) {
        // Only a one-character input gets this extra fixed mask before xorDecode.
        char[] c = s.toCharArray();
        if (c.length == 1)
            c[0] ^= 0xe;
        return c;
    }

}
