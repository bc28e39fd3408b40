/*
 * Records whether plain HTTP and HTTPS access are each allowed, as two flags that stay false after
 * the no-argument constructor. Any two instances are equal whatever their flags, and toString
 * returns a fixed label built once in the static block. The setters store their values without
 * checks.
 */
package com.elrorio.inet.mft.management.descriptors;

public class HttpServiceDescriptor implements TransportServiceDescriptor {

    private boolean httpAllowed;
    private boolean httpsAllowed;

    static private final String label;

    static {
        label = decodeString(toScrambledChars(""));
    }

    /**
     * Both flags go through their setters, which accept either value.
     */
    public HttpServiceDescriptor(boolean httpAllowed, boolean httpsAllowed) {
        setHttpAllowed(httpAllowed);
        setHttpsAllowed(httpsAllowed);
    }

    public HttpServiceDescriptor() {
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
        // Compares only the type: the flags are ignored, and a subclass instance also counts as
        // equal.
        return o instanceof HttpServiceDescriptor;
    }

    public String toString() {
        return label;
    }

    /**
     * Fresh char array; a one-char input is XORed with 0x51, and other lengths come back
     * unchanged.
     */
    static private char[] toScrambledChars(String invar) {
        char[] out = invar.toCharArray();
        if (out.length == 1) {
            out[0] ^= 0x51;
        }
        return out;
    }

    /**
     * XORs each char in place with one of five keys chosen by index modulo 5, so index 5 uses the
     * case-0 key again, then interns the result.
     */
    static private String decodeString(char[] encoded) {
        int i = 0;
        for (int length = encoded.length; i < length; i++) {
            switch (i % 5) {
                case 0:
                    encoded[i] ^= 86;
                    break;
                case 1:
                    encoded[i] ^= 117;
                    break;
                case 2:
                    encoded[i] ^= 74;
                    break;
                case 3:
                    encoded[i] ^= 74;
                    break;
                default:
                    encoded[i] ^= 81;
            }
        }
        return new String(encoded).intern();
    }
}
