/*
 * Descriptor for the WebDAV transport, holding flags for whether HTTP and HTTPS are allowed.
 * equals treats any two instances as equal whatever their flags, and toString returns a fixed text
 * built once by the private unmask helpers.
 */
package com.elrorio.inet.mft.management.descriptors;

/**
 * This class represents a WebDAV service descriptor. It encapsulates settings used to run the WebDAV service in the
 * MFT server.
 */
public class WebDavServiceDescriptor implements TransportServiceDescriptor {

    private boolean httpAllowed;
    private boolean httpsAllowed;

	private static final String description = unmask(
	    toMaskedChars("")
	);
	
    public WebDavServiceDescriptor(boolean httpAllowed, boolean httpsAllowed) {
        setHttpAllowed(httpAllowed);
        setHttpsAllowed(httpsAllowed);
    }

    /**
     * Both flags start false.
     */
    public WebDavServiceDescriptor() {
        super();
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

    /**
     * The flags play no part, and because of instanceof any subclass instance also counts as
     * equal.
     */
    public boolean equals(Object obj) {
        return obj instanceof WebDavServiceDescriptor;
    }

    public String toString() {
    	return description;
    }

    private static String unmask(char[] masked) {
        char[] result;
        int length;
        int i;
        // Each character is XORed in place with a key picked by index modulo 5 before the String
        // is interned.
        for (result = masked, length = masked.length, i = 0; length > i; i++)
        	result[i] = (char)(result[i] ^
        			(i % 5 != 0 ?
                     i % 5 != 1 ?
                     i % 5 != 2 ?
                     i % 5 != 3 ?
                             17 : 115 : 68 : 119 : 110));
        return new String(result).intern();
    }

    private static char[] toMaskedChars(String first) {
        char[] result = first.toCharArray();
        if (result.length == 1) result[0] ^= 17;
        return result;
    }
}
