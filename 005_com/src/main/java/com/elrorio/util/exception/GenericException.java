/*
 * A CodedException made from an error code alone, with no message or cause. Its toString puts a
 * decoded prefix in front of the parent's text.
 */
package com.elrorio.util.exception;

public class GenericException extends CodedException {

    private static final String prefix;

    /**
     * Message and cause are both null, so the Throwable part of toString is only the class name.
     */
    public GenericException(Request errorCode) {
        super(errorCode);
    }

    @Override
    public String toString() {
        // Full result reads: prefix, then the parent's strings[1], the code, strings[0], and the
        // class name.
        return prefix + super.toString();
    }

    static {
        prefix = decode("");
    }

    // Reverses the XOR masking applied to the string constant.
    private static String decode(String value) {
        char[] chars = value.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 13;
                    break;
                case 1:
                    mask = 70;
                    break;
                case 2:
                    mask = 77;
                    break;
                case 3:
                    mask = 28;
                    break;
                default:
                    mask = 40;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }
}
