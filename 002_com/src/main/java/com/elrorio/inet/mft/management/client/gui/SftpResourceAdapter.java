/*
 * Adapts an SftpResourceDescriptor to the ResourceEntry view by forwarding the name, host,
 * username and descriptor to it. The port is turned into decimal text and the domain is always
 * empty. getSecret returns a fixed class-level string rather than reading anything from the
 * descriptor.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.resources.SftpResourceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.resources.ResourceDescriptor;

class SftpResourceAdapter implements ResourceEntry {

    private final SftpResourceDescriptor descriptor;
    private static final String placeholder = xorDecode(toXorChars(""));

    public SftpResourceAdapter(SftpResourceDescriptor descriptor) {
        // A null descriptor is rejected up front, so every getter can forward without null checks.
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
        // For example, port 22 becomes "22".
        return Integer.toString(descriptor.getPort());
    }

    public String getSecret() {
        // Every adapter returns the same interned instance. The descriptor's own credentials are
        // not exposed through this method.
        return placeholder;
    }

    public String getUsername() {
        return descriptor.getUsername();
    }

    public String getDomain() {
        return "";
    }

    public ResourceDescriptor getDescriptor() {
        return descriptor;
    }

    private static char[] toXorChars(String str) {
        char[] encoded = str.toCharArray();
        if (encoded.length == 1) {
            encoded[0] ^= 0x01;
        }
        return encoded;
    }

    private static String xorDecode(char[] encoded) {
        char[] decoded = encoded;
        // Each character is XORed with the key for its index mod 5, so index 5 wraps back to 0x52.
        // The array is modified in place and the result is interned.
        for (int i = 0, max = decoded.length; i < max; i++) {
            int decodingKey = 0;
            switch (i % 5) {
                case 0:
                    decodingKey = 0x52;
                    break;

                case 1:
                    decodingKey = 0x18;
                    break;

                case 2:
                    decodingKey = 0x25;
                    break;

                case 3:
                    decodingKey = 0x22;
                    break;

                default:
                    decodingKey = 0x01;
                    break;
            }
            decoded[i] = (char) (decoded[i] ^ decodingKey);
        }
        return new String(decoded).intern();
    }
}
