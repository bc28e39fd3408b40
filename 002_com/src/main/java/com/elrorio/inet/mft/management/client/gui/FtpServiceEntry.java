/*
 * Adapts an FTP service descriptor to ServiceBinding so the GUI can list it and match it against a
 * host and port or a key alias. Host, port and type are read from the descriptor on every call,
 * and the port is converted to text.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.FtpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.util.connection.InetTools;
import com.elrorio.util.Assert;

class FtpServiceEntry implements ServiceBinding {

    /**
     * Index 0 is a descriptor type that never matches a key alias. Index 1 prefixes the display
     * name.
     */
    private static final String strings[] = new String[] {
        decode(decodeChars("")), decode(decodeChars(""))
    };

    private final FtpServiceDescriptor descriptor;

    public FtpServiceEntry(FtpServiceDescriptor descriptor) {
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
    }

    public String getDisplayName() {
        // The display name is strings[1] followed directly by the descriptor type, with no
        // separator added.
        return new StringBuffer().append(strings[1]).append(descriptor.getType()).toString();
    }

    public String getHost() {
        return descriptor.getHost();
    }

    public String getPort() {
        return Integer.toString(descriptor.getPort());
    }

    public String getDetail() {
        // FTP entries carry no detail text.
        return "";
    }

    public ServiceDescriptor getServiceDescriptor() {
        return descriptor;
    }

    public boolean matchesKeyAlias(String keyAlias) {
        // Returns false for the strings[0] type without touching keyAlias. Otherwise a null
        // keyAlias throws NullPointerException, and a match needs an exact equals with the
        // descriptor's key alias.
        return !descriptor.getType().equals(strings[0]) && keyAlias.equals(descriptor.getKeyAlias());
    }

    public boolean matchesBinding(String host, int port) {
        // Whether the two host/port pairs count as the same binding is decided by
        // InetTools.sameBinding.
        return InetTools.sameBinding(host, port, descriptor.getHost(), descriptor.getPort());
    }

    // Decoding of the masked string constants of this class.
    private static char[] decodeChars(String s) {
        // Only a single-character input is changed here, by one XOR before decode.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x1a;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        // The position modulo 5 picks which of five XOR keys applies to each character.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 23;
                    break;
                case 1:
                    key = 103;
                    break;
                case 2:
                    key = 9;
                    break;
                case 3:
                    key = 76;
                    break;
                default:
                    key = 26;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
