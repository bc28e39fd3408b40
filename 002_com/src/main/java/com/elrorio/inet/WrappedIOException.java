package com.elrorio.inet;

import java.io.IOException;

/**
 * Exception whose message can describe a passed in exception.
 */
public class WrappedIOException extends IOException {
    
	private static final String[] strings;
	
    public WrappedIOException() {
    }
    
    public WrappedIOException(String text) {
        super(text);
    }
    
    public WrappedIOException(Exception ex) {
    	this(strings[1] + ex.getClass().getName() + strings[0] + ex.getMessage());
    }

    static {
        String[] array = new String[2];
        array[0] = xorToString(toCharArrayXor(""));
        array[1] = xorToString(toCharArrayXor(""));
        strings = array;
    }

    // XOR-decodes a string constant
    private static String xorToString(char[] chars) {
        int length = chars.length;

        int i;
        for (i = 0; length > i; ++i) {
            switch (i % 5) {
            case 0:
                chars[i] = (char) (chars[i] ^ 107);
                break;
            case 1:
                chars[i] = (char) (chars[i] ^ 37);
                break;
            case 2:
                chars[i] = (char) (chars[i] ^ 65);
                break;
            case 3:
                chars[i] = (char) (chars[i] ^ 20);
                break;
            default:
                chars[i] = (char) (chars[i] ^ 11);
            }
        }

        return (new String(chars)).intern();
    }

    private static char[] toCharArrayXor(String s) {
        char[] charArray = s.toCharArray();
        if (charArray.length == 1) {
            charArray[0] ^= '\u000b';
        }

        return charArray;
    }
}
