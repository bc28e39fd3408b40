/*
 * Presents a WebDavResourceDescriptor through the ResourceEntry interface. Name, host and username
 * are read straight from the descriptor on each call. The port is the descriptor's int rendered as
 * decimal text. The scheme is one decoded string shared by all instances, and the password is
 * always empty. getDescriptor hands back the wrapped descriptor itself for callers that need the
 * typed resource.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.resources.WebDavResourceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.resources.ResourceDescriptor;

class WebDavResourceAdapter implements ResourceEntry {

    /**
     * Non-null, as enforced by the constructor; every getter except getScheme and getPassword
     * reads through it.
     */
    private final WebDavResourceDescriptor descriptor;
    private static final String lookupKey = decodeString(toXorChars(""));

    public WebDavResourceAdapter(WebDavResourceDescriptor descriptor) {
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
    }

    @Override
    public String getName() {
        return descriptor.getName();
    }

    @Override
    public String getHost() {
        return descriptor.getHost();
    }

    @Override
    public String getPort() {
        // Integer.toString gives plain decimal text, so a port of 8080 becomes "8080" with no
        // grouping or padding.
        return Integer.toString(descriptor.getPort());
    }

    @Override
    public String getScheme() {
        // The same interned value for every instance, independent of the descriptor.
        return lookupKey;
    }

    @Override
    public String getUsername() {
        return descriptor.getUsername();
    }

    @Override
    public String getPassword() {
        // The descriptor is never asked for a password, so callers always receive an empty string.
        return "";
    }

    public ResourceDescriptor getDescriptor() {
        return descriptor;
    }

    /**
     * Only a one-character input is altered, by XOR with 0x64.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x64;
        }
        return chars;
    }

    /**
     * XORs each char in place with keys cycling by index mod 5 through 70, 50, 118, 90, 100; index
     * 8, for example, uses 90. The result is interned.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 70;
                    break;
                case 1:
                    key = 50;
                    break;
                case 2:
                    key = 118;
                    break;
                case 3:
                    key = 90;
                    break;
                default:
                    key = 100;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
