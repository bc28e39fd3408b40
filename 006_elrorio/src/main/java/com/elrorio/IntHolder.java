/*
 * Holds one int fixed at construction and prints it after a label built once at class load through
 * decodeChars and defdecodeString.
 */
package com.elrorio;

public class IntHolder {
    private int value;

    private static final String prefix = defdecodeString(decodeChars(""));

    public IntHolder(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public String toString() {
        // String concatenation prints the int in decimal, so a value of -5 gives the prefix
        // followed by -5.
        return prefix + value;
    }


    private static char[] decodeChars(String encoded)   {
        char[] chars = encoded.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 0x05);
        }
        return chars; 
    }   


    private static String defdecodeString(char[] obfuscatedValue)  {
        int len = obfuscatedValue.length;
        for (int i = 0; i < len; i++) {
            obfuscatedValue[i] = (char) ((int) obfuscatedValue[i] ^ getMask(i));    
        }   
        return new String(obfuscatedValue).intern();            
    }   

    /**
     * Masks repeat with period five; index 4 and every fifth index after it fall through to 0x05.
     */
    private static int getMask(int i)  {
        switch (i % 5) {
        case 0: 
            return 0x53;
        case 1:
            return 0x3A;
        case 2:
            return 0x15;
        case 3:
            return 0x21;
        }
        return 0x05;
    }
}
