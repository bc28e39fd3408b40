/*
 * Describes an FTP listening endpoint by host, port, connection type and key alias. Each getter
 * falls back to a default when its field is unset. Equality and hashing use only the effective
 * host and port, so two descriptors that differ only in type or key alias are equal. The defaults,
 * the assertion messages and the type names come from static blocks that run before any instance
 * exists.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.inet.util.connection.InetTools;
import com.elrorio.util.Assert;

public class FtpServiceDescriptor implements TransportServiceDescriptor {

	public static final int DEFAULT_PORT = 21;
	public static final String DEFAULT_TYPE;
	public static final String REGULAR;
	public static final String FORCED_SSL;
	public static final String EXPLICIT_SSL;
	public static final String IMPLICIT_SSL;
	public static final String SUPPORTED_TYPES [];

	private String host;
	/**
	 * A port of 0 means unset; setPort allows only 1 to 65535, so 0 can come only from the
	 * no-argument constructor.
	 */
	private int port;
	private String type;
	private String keyAlias;

	public FtpServiceDescriptor(String host, int port, String type, String keyAlias) {
		setHost(host);
		setPort(port);
		setType(type);
		setKeyAlias(keyAlias);
	}

	public FtpServiceDescriptor() {
    }

    public String getHost() {
		// A null host falls back to values[1].
		return host != null ? host : values[1];
	}

	public void setHost(String host) {
        Assert.isValidString(host);
		this.host = host;
	}

	public int getPort() {
		return port > 0 ? port : DEFAULT_PORT;
	}

	public void setPort(int port) {
		Assert.inRangeInclusive(port, 1L, 65535L, values[2]);
		this.port = port;
	}

	public String getType() {
		return type != null ? type : DEFAULT_TYPE;
	}

	public void setType(String type) {
		// Accepts only DEFAULT_TYPE, EXPLICIT_SSL, FORCED_SSL or IMPLICIT_SSL, the four entries of
		// SUPPORTED_TYPES.
		Assert.isContained(type, SUPPORTED_TYPES, values[2]);
		this.type = type;
	}

	public String getKeyAlias() {
		return keyAlias;
	}

	public void setKeyAlias(String keyAlias) {
		this.keyAlias = keyAlias;
	}

    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || this.getClass() != obj.getClass()) return false;
		FtpServiceDescriptor parameter = (FtpServiceDescriptor)obj;
		// Compares the effective host and port through InetTools.sameBinding; type and keyAlias
		// play no part.
		return InetTools.sameBinding(getHost(), getPort(), parameter.getHost(), parameter.getPort());
	}

    public int hashCode() {
		// Uses the getters, so an unset descriptor hashes as 31 * values[1].hashCode() + 21.
		return 31 * getHost().hashCode() + getPort();
	}

    public String toString() {
        return values[0];
    }

	private static final String [] values;

	static {
		// This block runs before the one that follows, so values is ready before any constant is
		// built.
		values = new String[] {decodeText(decodeChars("")), decodeText(decodeChars("")), decodeText(decodeChars(""))};
	}

	static {
    	DEFAULT_TYPE = decodeText(decodeChars(""));
    	REGULAR = decodeText(decodeChars(""));
    	FORCED_SSL = decodeText(decodeChars(""));
    	EXPLICIT_SSL = decodeText(decodeChars(""));
    	IMPLICIT_SSL = decodeText(decodeChars(""));
    	// Built last, after the four constants it lists have been assigned.
    	SUPPORTED_TYPES = new String[] {DEFAULT_TYPE,EXPLICIT_SSL, FORCED_SSL, IMPLICIT_SSL};
    }

	// Decoding of the encoded string constants: first pass for single-char strings
	private static char[] decodeChars(java.lang.String encodedText) {
		char[] chars = encodedText.toCharArray();
		if (chars.length == 1) {
			char c = chars[0];
		    chars[0] = (char) (c^65);
		    }
		return chars;
    }

    // Second pass: XOR with a repeating five-value key
    private static String decodeText(char[] encodedText) {
    	char[] chars = encodedText;
    	// Same cycle of five keys as in the other descriptors; for example, i = 5 wraps back to
    	// case 0.
    	for (int i = 0, key = 0, length = chars.length; i < length; i++, key = i % 5) {
			int keyChar;
	    	switch (key) {
	    	case 0 :
				keyChar = 4;
				break;
			case 1 :
				keyChar = 110;
				break;
			case 2 :
				keyChar = 67;
				break;
			case 3 :
				keyChar = 1;
				break;
			default :
				keyChar = 65;
			}
			char c = chars [i];
			chars[i] = (char) (c ^ keyChar);
			}
		return new String(chars).intern();
    }
}
