/*
 * Wraps an int value and renders it as a label decoded at class load, followed by the number.
 */
package com.elrorio;

public class IntToken {

    private int value;
    private static final String label = decodeString(decodeChars(""));

    public IntToken(int value) {
        this.value = value;
    }


    public int getValue() {
        return this.value;
    }


    public String toString() {

        // For example, a value of 42 renders as the label followed by "42".
        return new StringBuffer().append(label).append(value).toString();
    }

    private static char[] decodeChars(String s) {
	    char[] chars = s.toCharArray();
	    if (chars.length == 1) {
		    chars[0] ^= 29;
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
			    case 0: m = 3; break;
			    case 1: m = 46; break;
			    case 2: m = 102; break;
			    case 3: m = 82; break;
			    default: m = 29; break;
		    }
		    chars[i] ^= m;
	    }
	    return new String(chars).intern();
    }

}
