/*
 * Adapts an SftpServiceDescriptor to the ServiceBinding view. It supplies fixed kind text, the
 * host, the port as a decimal string and an authentication description made of a label prefix
 * followed by the descriptor's authentication type. It also matches bindings by key alias and by
 * host and port. The descriptor must be non-null, is kept for the object's lifetime and is
 * returned as is by getDescriptor.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.SftpServiceDescriptor;
import com.elrorio.inet.util.connection.InetTools;
import com.elrorio.util.Assert;

class SftpServiceInfo implements ServiceBinding {
    private final SftpServiceDescriptor descriptor;
    private static final String[] labels = new String[]{
            decodeString(toCharBuffer("")),
            decodeString(toCharBuffer(""))
    };

    public SftpServiceInfo(SftpServiceDescriptor descriptor) {
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
    }

    public String getKind() {
        return labels[0];
    }

    public String getHost() {
        return descriptor.getHost();
    }

    public String getPort() {
        // Converted with Integer.toString, so a port of 22 is returned as "22".
        return Integer.toString(descriptor.getPort());
    }

    public String getAuthDescription() {
        return new StringBuffer().append(labels[1]).append(descriptor.getAuthenticationType()).toString();
    }

    public ServiceDescriptor getDescriptor() {
        return descriptor;
    }

    public boolean matchesKeyAlias(String keyAlias) {
        // equals is called on the argument, so a null keyAlias throws NullPointerException, while
        // a descriptor without an alias simply gives false.
        return keyAlias.equals(descriptor.getKeyAlias());
    }

    public boolean matchesBinding(String host, int port) {
        // The comparison is handed to InetTools.sameBinding, paired with the descriptor's own host
        // and port.
        return InetTools.sameBinding(host, port, descriptor.getHost(), descriptor.getPort());
    }

    // First step of decoding an encoded string constant
    private static char[] toCharBuffer(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 7;
        return chars;
    }

    // Second step: XORs each char with a key cycling over five values
    private static String decodeString(char[] chars) {
        int length = chars.length, i = 0;
        while (length > i) {
            chars[i] = (char) (chars[i] ^ ((i % 5) == 0 ? 19 : ((i % 5) == 1 ? 87 : ((i % 5) == 2 ? 101 : ((i % 5) == 3 ? 110 : 7)))));
            length = chars.length;
            i++;
        }
        return new String(chars).intern();
    }
}
