/*
 * Wraps a normalized string and renders it as a label decoded at class load, followed by the
 * value.
 */
package com.elrorio;

public class StringToken {

    private String value;
    private static final String label = decodeString(decodeChars(""));

    public StringToken(String value) {
        // The value passes through DomainStopListener.normalize, so getValue returns the
        // normalized form, not the argument.
        this.value = DomainStopListener.normalize(value);
    }

    public String getValue() {
        return this.value;
    }

    public String toString() {

        return new StringBuffer().append(label).append(value).toString();
    }

    private static char[] decodeChars(String s) {
	    char[] chars = s.toCharArray();
	    if (chars.length == 1) {
		    chars[0] ^= 77;
	    }
	    return chars;
    }

    /**
     * XORs each character with the key for its index modulo 5 and interns the result.
     */
    private static String decodeString(char[] chars) {
	    int len = chars.length;
        for (int i = 0; i < len; i ++) {
		    int m;
		    switch (i % 5) {
			    case 0: m = 56; break;
			    case 1: m = 42; break;
			    case 2: m = 104; break;
			    case 3: m = 73; break;
			    default: m = 77; break;
		    }
		    chars[i] ^= m;
	    }
	    return new String(chars).intern();
    }

}
