/*
 * Presents an FtpResourceDescriptor through the ResourceEntry interface. Each getter reads the
 * wrapped descriptor, converting the port to text and the passive flag to a label.
 * getResourceDescriptor returns the same wrapped object rather than a copy.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.resources.FtpResourceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.resources.ResourceDescriptor;

class FtpResourceDescriptorAdapter implements ResourceEntry {

    private static final String passiveLabel = decode(prepare(""));
    /**
     * Required to be non-null and fixed for the adapter's lifetime.
     */
    private final FtpResourceDescriptor descriptor;

    public FtpResourceDescriptorAdapter(FtpResourceDescriptor descriptor) {
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
    }

    public String getName() {
        return descriptor.getName();
    }

    public String getHost() {
        return descriptor.getHost();
    }

    public String getPort() {
        // The numeric port is turned into display text, so port 21 becomes "21".
        return Integer.toString(descriptor.getPort());
    }

    public String getConnectionType() {
        return descriptor.getConnectionType();
    }

    public String getUsername() {
        return descriptor.getUsername();
    }

    public String getPassiveLabel() {
        // A passive descriptor yields passiveLabel, and any other yields an empty string, so the
        // column is blank for it.
        return descriptor.getPassive() ? passiveLabel : "";
    }

    public ResourceDescriptor getResourceDescriptor() {
        return descriptor;
    }

    // String constants are stored XOR-masked with a per-class key.
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x43;
        }
        return chars;
    }

    /**
     * Each character is XORed with a key chosen by its index modulo 5, for example index 2 uses
     * key 103.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 105;
                    break;
                case 1:
                    key = 31;
                    break;
                case 2:
                    key = 103;
                    break;
                case 3:
                    key = 36;
                    break;
                default:
                    key = 67;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
