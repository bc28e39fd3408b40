/*
 * Holds the wire constants the reply codec shares: the space as a string, a char and a byte, the
 * CR LF line ending, and two strings built at class load through toChars and then decode.
 */
package com.elrorio.inet.reply;

public final class Protocol extends Object {
    
    public static final String SPACE = " ";
    
    public static final char SPACE_CHAR = ' ';
    
    public static final byte SPACE_BYTE = (byte) ' ';
    
    public static final String encodedTextD = decode(toChars(""));
    
    public static final byte[] lineSeparator = new byte[] {(byte) '\r', (byte) '\n'};
    
    public static final String encodedTextF = decode(toChars(""));
    
    private Protocol() {
        // Not available outside this class.
    }
    
    /**
     * Only a one-character input has its character XORed with 94 before decode runs; input of any
     * other length passes through unchanged.
     */
    private static char[] toChars(final String text) {
        char[] x1 = text.toCharArray();
        if (x1.length == 1) {
            x1[0] ^= 94;
        }
        return x1;
    }
    
    private static String decode(final char[] x1) {
        // Each character is XORed in place with a key picked by its index modulo 5, so index 7
        // uses 31 and index 9 uses 94.
        for (int i = 0, l = x1.length; i < l; i++) {
            switch (i % 5) {
                case 0:
                    x1[i] ^= 55;
                    break;
                case 1:
                    x1[i] ^= 58;
                    break;
                case 2:
                    x1[i] ^= 31;
                    break;
                case 3:
                    x1[i] ^= 6;
                    break;
                default:
                    x1[i] ^= 94;
                    break;
            }
        }
        return new String(x1).intern();
    }
    
}
