/*
 * Adapts an FTP resource descriptor to the six-column ResourceInfo view: each column getter reads
 * one property of the wrapped descriptor and returns it as text, and getDescriptor hands back that
 * same descriptor. The port is rendered as a decimal string and the passive flag becomes either a
 * fixed label or an empty string. The descriptor is set at construction and never replaced.
 */
package com.elrorio.inet.mft.management.client.gui;


import com.elrorio.inet.mft.resources.FtpResourceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.resources.ResourceDescriptor;

class FtpResourceDescriptorAdapter implements ResourceInfo {

    private final FtpResourceDescriptor descriptor;

    private static final String passiveText = decodeString(decodeChars(""));

    public FtpResourceDescriptorAdapter(FtpResourceDescriptor descriptor) {
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
    }

    public String getFirstColumnValue() {
        return descriptor.getName();
    }

    public String getSecondColumnValue() {
        return descriptor.getHost();
    }

    public String getThirdColumnValue() {
        return Integer.toString(descriptor.getPort());
    }

    public String getFourthColumnValue() {
        return descriptor.getConnectionType();
    }

    public String getFifthColumnValue() {
        return descriptor.getUsername();
    }

    public String getSixthColumnValue() {
        // Non-passive connections give an empty cell, not a negative label, so only passive rows
        // show text in this column.
        return descriptor.getPassive() ? passiveText : "";
    }

    public ResourceDescriptor getDescriptor() {
        return descriptor;
    }

    /**
     * Only a single-character input is XORed with a fixed value here; longer inputs pass through
     * unchanged to decodeString.
     */
    private static char[] decodeChars(final String str) {
        final char[] c = str.toCharArray();
        if (c.length == 1) {
            c[0] ^= (char) 27;
        }
        return c;
    }

    private static String decodeString(final char[] c) {
        for (int i = 0, k = c.length; i < k; i++) {
            // Each character is XORed in place with the key character at index i % 5, and the
            // result is interned so equal texts share one instance.
            c[i] ^= (char) ("@d>\u001a\u001b".charAt(i % 5));
        }
        return new String(c).intern();
    }
}
