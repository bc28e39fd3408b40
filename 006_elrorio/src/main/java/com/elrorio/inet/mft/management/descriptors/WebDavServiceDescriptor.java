/*
 * Describes the WebDAV transport service through two flags that permit HTTP and HTTPS access. Both
 * flags start false unless set. Equality ignores the flags, and toString returns one decoded
 * constant.
 */
package com.elrorio.inet.mft.management.descriptors;

public class WebDavServiceDescriptor implements TransportServiceDescriptor {

    private boolean httpAllowed;
    private boolean httpsAllowed;

    /**
     * Both flags go through their setters, which assign them without any check.
     */
    public WebDavServiceDescriptor(boolean httpAllowed, boolean httpsAllowed) {
        setHttpAllowed(httpAllowed);
        setHttpsAllowed(httpsAllowed);
    }

    public WebDavServiceDescriptor() {
    }

    public boolean getHttpAllowed() {
        return httpAllowed;
    }

    public void setHttpAllowed(boolean httpAllowed) {
        this.httpAllowed = httpAllowed;
    }

    public boolean getHttpsAllowed() {
        return httpsAllowed;
    }

    public void setHttpsAllowed(boolean httpsAllowed) {
        this.httpsAllowed = httpsAllowed;
    }

    public boolean equals(Object o) {
        // Every WebDavServiceDescriptor equals every other one, whatever its flags; null gives
        // false because instanceof fails on null.
        return o instanceof WebDavServiceDescriptor;
    }

    /**
     * Decoded once at class initialisation and shared by all instances.
     */
    private static final String text = decode(toChars(""));

    public String toString() {
        return text;
    }

    // Single-character strings get an extra XOR before decoding
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        // A single-character input is XORed with 92 before decode applies its index-0 key of 69.
        if (chars.length == 1) chars[0] ^= 92; return chars;
    }

    // XORs each character with a key that cycles every five positions
    private static String decode(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            // 92 applies where i % 5 == 4; positions 0 through 3 use 69, 57, 34 and 2.
            char c = 92;
            switch (i % 5) {
                case 0:
                    c = 69;
                    break;
                case 1:
                    c = 57;
                    break;
                case 2:
                    c = 34;
                    break;
                case 3:
                    c = 2;
                    break;
            }

            chars[i] = (char)(chars[i] ^ c);
        }

        return new String(chars).intern();
    }
}
