/*
 * Records whether plain HTTP and HTTPS are allowed. Both flags default to false. Equality ignores
 * the flags, and toString returns a fixed display name built at class initialisation.
 */
package com.elrorio.inet.mft.management.descriptors;

public class HttpServiceDescriptor implements TransportServiceDescriptor {

	private boolean httpAllowed;
	private boolean httpsAllowed;


	public HttpServiceDescriptor(boolean http,
								 boolean https) {
		setHttpAllowed(http);
		setHttpsAllowed(https);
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

    public boolean equals(Object obj) {
        // Any two instances are equal, whatever their flags; a subclass instance also passes the
        // instanceof test.
        return obj instanceof HttpServiceDescriptor;
    }

    public String toString() {
        return displayName;
    }

	/**
	 * Set once in the static block below and returned by every toString call.
	 */
	private static final String displayName;

	static {
    	displayName = decodeText(decodeChars(""));
    }

	// Decoding of the encoded string constants: first pass for single-char strings
	private static char[] decodeChars(java.lang.String encodedText) {
		char[] chars = encodedText.toCharArray();
		if (chars.length == 1) {
			char c = chars[0];
		    chars[0] = (char) (c^'i');
		    }
		return chars;
    }

    // Second pass: XOR with a repeating five-value key
    private static String decodeText(char[] encodedText) {
    	char[] chars = encodedText;
    	// Applies the key for i % 5 to each character in place, then returns the interned result.
    	for (int i = 0, key = 0, length = chars.length; i < length; i++, key = i % 5) {
			int keyChar;
	    	switch (key) {
	    	case 0 :
				keyChar = 111      ;
				break;
			case 1 :
				keyChar = 103               ;
				break;
			case 2 :
				keyChar = 95            ;
				break;
			case 3 :
				keyChar = 76        ;
				break;
			default :
				keyChar = 105;
			}
			char c = chars [i];
			chars[i] = (char) (c ^ keyChar);
			}
		return new String(chars).intern();
    }

}
